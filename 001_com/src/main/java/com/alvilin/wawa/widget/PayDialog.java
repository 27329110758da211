package com.alvilin.wawa.widget;

import android.content.Context;

import com.alvilin.livevideo.R;

/** Asks for a recharge when the coins do not cover the postage: the postage and the balance, recharge or back. */
public class PayDialog implements CommonDialog.OnDialogClickListener {
    private final Context mContext;
    private final CommonDialog mDialog;
    private OnPayListener mListener;
    private String mCostFee;

    public interface OnPayListener {
        void onPay();
    }

    public PayDialog(Context context) {
        mContext = context;
        mDialog = new CommonDialog(context);
    }

    public void setOnPayListener(OnPayListener listener) {
        mListener = listener;
    }

    public void init() {
        mDialog.initDialog(CommonDialog.VIEW_STYLE_DEFAULT, CommonDialog.BACK_KEY_STYLE_RIGHT);
        mDialog.setTopTextString(mContext.getString(R.string.need_recharge));
        mDialog.setBottomTextString(mContext.getString(R.string.recharge), mContext.getString(R.string.back));
        mDialog.setDialogListener(this);
    }

    public void setCostFee(String costFee) {
        mCostFee = costFee;
    }

    public void setBalance(String balance) {
        mDialog.setMiddleTextString(mContext.getString(R.string.wawa_postage, mCostFee),
                balance, mContext.getString(R.string.unit));
    }

    public void showDialog() {
        mDialog.show();
    }

    @Override
    public void onLeftClick() {
        if (mListener != null) {
            mListener.onPay();
        }
    }

    @Override
    public void onRightClick() {
    }
}
