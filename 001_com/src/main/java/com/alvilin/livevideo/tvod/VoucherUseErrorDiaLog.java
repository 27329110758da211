/*
 * An error dialog with an optional title, an explanation and up to two buttons. setData hides each
 * part whose text is null or empty and shows the rest. The right button asks for focus when the
 * views are built, and callers attach handlers through one of the two listener setters.
 */
package com.alvilin.livevideo.tvod;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvilin.base.R;

public class VoucherUseErrorDiaLog extends Dialog {

    private TextView mTvTitle;
    private TextView mTvExplain;
    private Button mBtnRight;
    private Button mBtnLeft;

    public VoucherUseErrorDiaLog(Context context) {
        super(context, 2131689763);
        init();
    }

    private void init() {

        View view = View.inflate(getContext(), 2131493165, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, lp);
        // Only the title id comes from the R class; the other views are found by numeric ids in
        // the layout inflated above.
        mTvTitle = (TextView) findViewById(R.id.title);
        mTvExplain = (TextView) findViewById(2131362076);
        mBtnLeft = (Button) findViewById(2131362295);
        mBtnRight = (Button) findViewById(2131362531);
        mBtnRight.requestFocus();
    }

    public void setData(String title,
                        String explain,
                        String leftText,
                        String rightText) {
        // For example, setData(title, explain, "", "OK") shows a single right button labeled OK,
        // with the left button GONE.
        if (TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
        if (TextUtils.isEmpty(explain)) {
            mTvExplain.setVisibility(View.GONE);
        } else {
            mTvExplain.setVisibility(View.VISIBLE);
            mTvExplain.setText(explain);
        }
        if (TextUtils.isEmpty(leftText)) {
            mBtnLeft.setVisibility(View.GONE);
        } else {
            mBtnLeft.setVisibility(View.VISIBLE);
            mBtnLeft.setText(leftText);
        }
        if (TextUtils.isEmpty(rightText)) {
            mBtnRight.setVisibility(View.GONE);
        } else {
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight.setText(rightText);
        }
    }

    /**
     * Here okListener goes on the left button and cancelListener on the right, the opposite
     * placement from VoucherUseDiaLog; a null argument leaves that button unchanged.
     */
    public void setOkeyAndCancelListener(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        if (okListener != null) {
            mBtnLeft.setOnClickListener(okListener);
        }
        if (cancelListener != null) {
            mBtnRight.setOnClickListener(cancelListener);
        }
    }

    /**
     * Sets only the right button's listener, replacing any listener set there through
     * setOkeyAndCancelListener's cancel argument; a null argument changes nothing.
     */
    public void setOkeyListener(View.OnClickListener okListener) {
        if (okListener != null) {
            mBtnRight.setOnClickListener(okListener);
        }
    }

}
