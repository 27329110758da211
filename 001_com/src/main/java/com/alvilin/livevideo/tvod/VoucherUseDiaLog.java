/*
 * A confirmation dialog for spending vouchers. It shows the cost, the effective date and, when
 * given, the remaining coupons, with the right button as the focused default. Callers construct
 * it, fill it with setData, attach button handlers with setOkeyAndCancelListener, then show it.
 */
package com.alvilin.livevideo.tvod;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class VoucherUseDiaLog extends Dialog {
    /**
     * Kept from the constructor and used in setData to read the format strings.
     */
    private Context context;

    private TextView mTVCostCoupon;
    private TextView mTVLeftCoupon;
    private TextView mTVEffectiveTime;
    private Button mBtnRight;
    private Button mBtnLeft;

    /**
     * init runs inside the constructor, so the views exist before any setData call.
     */
    public VoucherUseDiaLog(Context context) {
        super(context, 2131689763);
        this.context = context;
        init();
    }

    private void init() {

        View view = View.inflate(getContext(), 2131493166, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, lp);
        mBtnRight = (Button) findViewById(2131362404);
        mBtnLeft = (Button) findViewById(2131361936);
        mTVCostCoupon = (TextView) findViewById(2131362731);
        mTVEffectiveTime = (TextView) findViewById(2131361982);
        mTVLeftCoupon = (TextView) findViewById(2131361983);
        mBtnRight.requestFocus();
    }

    /**
     * Each value is put into a string resource. The cost and date lines pass through Html.fromHtml
     * so markup in those resources renders. The remaining-coupon line is set as plain text and is
     * hidden when leftCoupon is null or empty.
     */
    public void setData(String completeAmount, String effectiveDate, String leftCoupon) {
        String CostCoupon = context.getResources().getString(2131624924, completeAmount);
        String effectiveTime = context.getResources().getString(2131624966, effectiveDate);
        mTVCostCoupon.setText(Html.fromHtml(CostCoupon));
        mTVEffectiveTime.setText(Html.fromHtml(effectiveTime));

        if (TextUtils.isEmpty(leftCoupon)) {
            mTVLeftCoupon.setVisibility(View.GONE);
        } else {
            mTVLeftCoupon.setVisibility(View.VISIBLE);
            String lastCoupon = context.getResources().getString(2131624967, leftCoupon);
            mTVLeftCoupon.setText(lastCoupon);
        }
    }

    /**
     * okListener goes on the right button and cancelListener on the left; a null argument leaves
     * that button's current listener in place.
     */
    public void setOkeyAndCancelListener(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        if (okListener != null) {
            mBtnRight.setOnClickListener(okListener);
        }
        if (cancelListener != null) {
            mBtnLeft.setOnClickListener(cancelListener);
        }
    }

    @Override
    public void show() {
        super.show();
        if (mBtnRight != null) {
            mBtnRight.requestFocus();
        }
    }
}
