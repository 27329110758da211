/*
 * Notice bar that inflates view_expire_tip into itself in its constructor and shows a message.
 * Because it inflates at construction, the text view is available right away; setExpireNoticeMsg
 * logs an error instead if that view was not found.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class ExpireTipView extends ScaleLayoutParamsLinearLayout {

    public static final String TAG = "ExpireTipView";

    private TextView mNoticeMsg;

    public ExpireTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpireTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this view as root, so the layout's views become its children.
        View layout = LayoutInflater.from(context).inflate(R.layout.view_expire_tip, this);
        initView(layout);
    }

    private void initView(View layout) {
        mNoticeMsg = (TextView) layout.findViewById(R.id.expire_notice_text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Keeps remote-control focus and clicks from landing on the notice.
        setFocusable(false);
        setClickable(false);
    }

    /**
     * 设置提示语
     */
    public void setExpireNoticeMsg(CharSequence noticeMsg) {
        if (mNoticeMsg != null) {
            mNoticeMsg.setText(noticeMsg);
        } else {
            Log.e(TAG, "ExpireTipView create failed.");
        }
    }
}
