package com.alvilin.wawa.widget;

import android.content.Context;

import com.alvilin.livevideo.R;

/** Welcomes a new player with the coins given: play, or check in for the day's bonus. */
public class FirstLoginDialog implements CommonDialog.OnDialogClickListener {
    private final Context mContext;
    private final CommonDialog mDialog;
    private OnDialogClickListener mListener;

    public interface OnDialogClickListener {
        void onClickRightListener();
    }

    public FirstLoginDialog(Context context) {
        mContext = context;
        mDialog = new CommonDialog(context);
    }

    public void setDialogListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    public void init() {
        mDialog.initDialog(CommonDialog.VIEW_STYLE_DEFAULT, CommonDialog.BACK_KEY_STYLE_LEFT);
        mDialog.setTopTextString(mContext.getString(R.string.wawa_welcome));
        mDialog.setBottomTextString(mContext.getString(R.string.start_grub), mContext.getString(R.string.wawa_check_in));
        mDialog.setDialogListener(this);
    }

    public void setCoin(String coin) {
        mDialog.setMiddleTextString(mContext.getString(R.string.wawa_gift), coin, mContext.getString(R.string.unit));
    }

    public void showDialog() {
        mDialog.show();
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        if (mListener != null) {
            mListener.onClickRightListener();
        }
    }
}
