/*
 * A non-cancelable dialog with a title, an info text and either one OK button or a
 * positive/negative pair. Its width comes from the dialog_width dimension passed through
 * ScaleUtil.scale. All views are found in the constructor, so the setters can run at any time
 * after it. setChooseMode switches which button set is visible, and the OK button is focused at
 * the start.
 */
package com.alvilin.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

import com.alvilin.base.R;

/**
 * 可切换单个确认按钮或正反两个选择按钮的dialog。
 */
public class MobileDialog extends Dialog {

    private TextView mTitle;
    private TextView mInfo;
    private Button mOkeyButton;

    private Button mPositiveButton;
    private Button mNegativeButton;

    private RelativeLayout mChooseBtnPad;

    public MobileDialog(Context context) {
        super(context, R.style.__sdk_in_customDialog);
        init();
    }

    private void init() {
        int dialogWidth = (int) getContext().getResources().getDimension(R.dimen.dialog_width);
        // The pixel size read from resources goes through ScaleUtil.scale before it is used as the
        // content width; the height wraps the content.
        dialogWidth = ScaleUtil.scale(dialogWidth);
        View view = View.inflate(getContext(), R.layout.__sdk_in_mobile_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTitle = (TextView) findViewById(R.id.title);
        mInfo = (TextView) findViewById(R.id.info);
        mOkeyButton = (Button) findViewById(R.id.ok_button);
        mOkeyButton.setFocusable(true);
        mOkeyButton.setFocusableInTouchMode(true);
        mOkeyButton.requestFocus();
        // requestFocusFromTouch also leaves touch mode when the device is in it, so the OK button
        // holds focus with either kind of input.
        mOkeyButton.requestFocusFromTouch();

        mChooseBtnPad = (RelativeLayout) findViewById(R.id.dialog_btn_layout);
        mPositiveButton = (Button) findViewById(R.id.dialog_positive_button);
        mNegativeButton = (Button) findViewById(R.id.dialog_negative_button);
        // Back presses and touches outside do not close the dialog, so closing is left to code
        // such as the button listeners.
        setCancelable(false);
    }

    /**
     * true hides the OK button and shows the positive/negative panel; false does the reverse.
     */
    public void setChooseMode(boolean justShow) {
        if(justShow) {
            mOkeyButton.setVisibility(View.GONE);
            mChooseBtnPad.setVisibility(View.VISIBLE);
        } else {
            mOkeyButton.setVisibility(View.VISIBLE);
            mChooseBtnPad.setVisibility(View.GONE);
        }
    }

    public void setDialogTitle(String title) {
        mTitle.setText(title);
    }
    public void setDialogTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setInfo(String info) {
        mInfo.setText(info);
    }
    public void setInfo(int resId) {
        mInfo.setText(resId);
    }

    public void setOkeyButtonTitle(String okText) {
        mOkeyButton.setText(okText);
    }
    public void setOkeyButtonTitle(int resId) {
        mOkeyButton.setText(resId);
    }

    /**
     * Unlike the positive and negative setters, this one ignores null; those two pass null through
     * and so clear the button's listener.
     */
    public void setOkeyListener(View.OnClickListener okeyListener) {
        if (okeyListener != null) {
            mOkeyButton.setOnClickListener(okeyListener);
        }
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(listener);
        }
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(listener);
        }
    }

}
