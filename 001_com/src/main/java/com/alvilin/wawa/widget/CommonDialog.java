/*
 * Builds a bottom-anchored two-button dialog from a fixed layout and routes its clicks, back key
 * and optional countdown to one listener. initDialog creates the views, so it must run before
 * show, the text setters, startTimer or isShowing. A click on either button cancels any countdown,
 * closes the dialog and then calls the matching listener method. The back key is mapped to a
 * button press by the back style, and a countdown ends by clicking the right button.
 */
package com.alvilin.wawa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public class CommonDialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    /**
     * Only VIEW_STYLE_NO_MIDDLE changes the layout, by hiding the middle row; VIEW_STYLE_BOTTOM
     * has no case in initDialog, so it renders like the default.
     */
    public static final int VIEW_STYLE_DEFAULT = 0;
    public static final int VIEW_STYLE_NO_MIDDLE = 1;
    public static final int VIEW_STYLE_BOTTOM = 2;

    // the back key style : default|left|right
    public static final int BACK_KEY_STYLE_DEFAULT = 0;
    public static final int BACK_KEY_STYLE_LEFT = 1;
    public static final int BACK_KEY_STYLE_RIGHT = 2;

    /**
     * Null until startTimer; onClick cancels it when present.
     */
    private CountDownTimer mCountDownTimer;
    private LinearLayout mMiddleLinear;
    private TextView mBottomButtonLeft;
    private TextView mTopTvTitle;
    private TextView mMiddleTvLeft;
    private TextView mMiddleTvMiddle;
    private TextView mMiddleTvRight;
    private TextView mBottomButtonRight;

    private Context mContext;
    private Dialog mDialog;
    /**
     * Both styles start at 0, the default values.
     */
    private int mBackStyle = 0;
    private int mViewStyle = 0;
    private OnDialogClickListener listener;

    public CommonDialog(Context context) {
        mContext = context;
    }

    /**
     * 设置倒计时，倒计时显示在左边button
     *
     * @param showStrAfter 倒计时时左边按键显示的内容
     * @param countDown    倒计时多长时间
     * @param interval     多长时间回调一次
     */
    public void startTimer(final String showStrAfter, int countDown, int interval) {
        // Times are in milliseconds. The label shows millisUntilFinished / 1000 + 1, so with
        // countDown 10000 the first tick at about 9998 ms left shows "(10)" and the last second
        // shows "(1)". An empty showStrAfter leaves the label untouched.
        mCountDownTimer = new CountDownTimer(countDown, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!TextUtils.isEmpty(showStrAfter))
                    mBottomButtonLeft.setText(showStrAfter + "(" + (millisUntilFinished / 1000 + 1) + ")");
            }

            @Override
            public void onFinish() {
                // When time runs out the right button is clicked in code, which cancels the timer,
                // closes the dialog and calls onRightClick.
                mBottomButtonRight.performClick();
            }
        }.start();

    }

    /**
     * Both callbacks run after the dialog has already been dismissed.
     */
    public interface OnDialogClickListener {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * 设置监听
     */
    public void setDialogListener(OnDialogClickListener l) {
        listener = l;
    }

    /**
     * 创建Dialog
     *
     * @param viewStyle 1.VIEW_STYLE_DEFAULT:默认样式 2.VIEW_STYLE_NO_MIDDLE:没有中间显示信息项
     * @param backStyle 返回键的响应的样式，1.BACK_KEY_STYLE_DEFAULT:返回键无效,一定要点击底下的按钮
     *                  2.BACK_KEY_STYLE_LEFT:返回键响应按钮左边按键 3.BACK_KEY_STYLE_RIGHT:返回键响应按钮右边按键
     */
    public Dialog initDialog(int viewStyle, int backStyle) {
        mViewStyle = viewStyle;
        mBackStyle = backStyle;
        mDialog = new Dialog(mContext, R.style.my_dialog);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is inflated without a parent and cast, so its root must be a RelativeLayout.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.wawa_dialog_common, null);
        mMiddleLinear = (LinearLayout) view.findViewById(R.id.dialog_ll_middle);
        mTopTvTitle = (TextView) view.findViewById(R.id.dialog_title);
        mMiddleTvLeft = (TextView) view.findViewById(R.id.dialog_middle_left);
        mMiddleTvMiddle = (TextView) view.findViewById(R.id.dialog_middle_tv_price);
        mMiddleTvRight = (TextView) view.findViewById(R.id.dialog_middle_right);
        mBottomButtonLeft = (TextView) view.findViewById(R.id.dialog_left_tv);
        // Focus is requested on the left button here, again after setContentView, and again in
        // show.
        mBottomButtonLeft.requestFocus();
        mBottomButtonRight = (TextView) view.findViewById(R.id.dialog_right_tv);

        switch (viewStyle) {
            case VIEW_STYLE_DEFAULT:
                break;
            case VIEW_STYLE_NO_MIDDLE:
                mMiddleLinear.setVisibility(View.GONE);
                break;
        }
        mDialog.setContentView(view);
        mBottomButtonLeft.requestFocus();
        initDialogParams(view);
        // Outside touches do not close the dialog; closing goes only through the buttons or the
        // back-key handling in onKey.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(this);
        mBottomButtonLeft.setOnClickListener(this);
        mBottomButtonRight.setOnClickListener(this);
        return mDialog;
    }

    private void initDialogParams(View view) {
        Window dialogWindow = mDialog.getWindow();
        // The window is pinned to the bottom edge, 20 px down from its default position, and spans
        // the full screen width in pixels.
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes UNSPECIFIED specs, so the height becomes the layout's natural
        // content height.
        view.measure(0, 0);
        lp.height = view.getMeasuredHeight();
        lp.alpha = 9.0f;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 显示Dialog
     */
    public void show() {
        mBottomButtonLeft.requestFocus();
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * 退出Dialog,主要是点击返回键的功能
     */
    public boolean dismiss() {
        // With BACK_KEY_STYLE_DEFAULT nothing happens and the dialog stays open; the other styles
        // close it only through the performClick routed into onClick. The method always returns
        // true.
        switch (mBackStyle) {
            case BACK_KEY_STYLE_DEFAULT:
                break;
            case BACK_KEY_STYLE_LEFT:
                mBottomButtonLeft.performClick();
                break;
            case BACK_KEY_STYLE_RIGHT:
                mBottomButtonRight.performClick();
                break;
        }
        return true;
    }

    public void setTopTextString(String str) {
        mTopTvTitle.setText(str);
    }

    public void setMiddleTextString(String left, String middle, String right) {
        mMiddleTvLeft.setText(left);
        mMiddleTvMiddle.setText(middle);
        mMiddleTvRight.setText(right);
    }

    public void setBottomTextString(String left, String right) {
        mBottomButtonLeft.setText(left);
        mBottomButtonRight.setText(right);
    }


    @Override
    public void onClick(View v) {
        // In both branches the timer is cancelled first, so a running countdown cannot later click
        // the right button a second time.
        switch (v.getId()) {
            case R.id.dialog_left_tv:
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                mDialog.dismiss();
                if (listener != null) {
                    listener.onLeftClick();
                }
                break;
            case R.id.dialog_right_tv:
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                mDialog.dismiss();
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the Dialog's own cancel does not run; any other
        // key returns false and gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismiss();
            return true;
        } else {
            return false;
        }
    }
}
