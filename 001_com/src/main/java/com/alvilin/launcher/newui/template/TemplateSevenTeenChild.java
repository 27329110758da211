/*
 * Membership tile whose look and click target follow the account and voucher state. updateData
 * stores the bean, subscribes to voucher-count changes and calls updateState, which picks one of
 * three states. Each later count change re-runs updateState, and viewRecycler unsubscribes. A
 * click from a non-VIP account opens the payment page instead of the base click handling.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.launcher.R;
import com.alvilin.launcher.VipWebViewActivity;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.bean.ModuleExtraBean;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.livevideo.tvod.VoucherCountListener;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import shared.util.text.helper.LogHelper;

public class TemplateSevenTeenChild extends TemplateBaseChild implements VoucherCountListener {

    private static final String TAG = "TemplateSevenTeenChild";
    private TextView mTvLeft;
    private TextView mTvRight;
    public TemplateSevenTeenChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TemplateSevenTeenChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateSevenTeenChild(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTvRight = (TextView) findViewById(R.id.tv_right);
    }

    /**
     * Reads mData without a null check, so updateData must have stored a bean first. A non-VIP
     * account shows only the left text (title or a fixed fallback) on bg_vip. A VIP account with
     * vouchers also shows the count on the right. A VIP account without vouchers uses
     * bg_get_voucher and the blue color.
     */
    private void updateState(){
        if(!VideoAccountCenter.isVipAccount2()){
            mTvLeft.setVisibility(VISIBLE);
            String title = mData.getTitle();
            if(!TextUtils.isEmpty(title)){
                mTvLeft.setText(title);
            }else {
                mTvLeft.setText("购买会员送免费观影券");
            }
            mTvRight.setVisibility(GONE);
            this.setBackgroundResource(R.drawable.bg_vip);
            mTvLeft.setTextColor(this.getResources().getColorStateList(R.color.color_xue));
        }else if(PreLoadController.getInstance().getVoucherCount() > 0){
            mTvLeft.setVisibility(VISIBLE);
            mTvRight.setVisibility(VISIBLE);
            mTvRight.setText(LogHelper.newBuilder("")
                    .append(PreLoadController.getInstance().getVoucherCount()).toString());
            this.setBackgroundResource(R.drawable.bg_vip);
            mTvLeft.setTextColor(this.getResources().getColorStateList(R.color.color_xue));
            mTvRight.setTextColor(this.getResources().getColorStateList(R.color.color_xue));

            // Copies the first extra's action and data into mData itself, so the change stays in
            // the bean after the state switches. A null or empty extras list leaves action and
            // data as they were and shows the fallback text.
            if(mData.getExtras() != null && mData.getExtras().size() > 0){
                mData.setAction(((ModuleExtraBean) mData.getExtras().get(0)).getAction());
                mData.setData(((ModuleExtraBean) mData.getExtras().get(0)).getData());
                String title = ((ModuleExtraBean) mData.getExtras().get(0)).getTitle();
                if(!TextUtils.isEmpty(title)){
                    mTvLeft.setText(title);
                }else {
                    mTvLeft.setText("免费观影券");
                }
            }else {
                mTvLeft.setText("免费观影券");
            }
        }else {
            mTvLeft.setVisibility(VISIBLE);
            mTvRight.setVisibility(GONE);
            this.setBackgroundResource(R.drawable.bg_get_voucher);
            mTvLeft.setTextColor(this.getResources().getColorStateList(R.color.color_bule));
            // Uses the second extra, so it needs at least two entries. With a single extra, size >
            // 1 fails, the fallback text is shown, and mData keeps its current action and data,
            // which may be the ones an earlier voucher state copied in.
            if(mData.getExtras() != null && mData.getExtras().size() > 1){
                mData.setAction(((ModuleExtraBean) mData.getExtras().get(1)).getAction());
                mData.setData(((ModuleExtraBean) mData.getExtras().get(1)).getData());
                String title = ((ModuleExtraBean) mData.getExtras().get(1)).getTitle();
                if(!TextUtils.isEmpty(title)){
                    mTvLeft.setText(title);
                }else {
                    mTvLeft.setText("免费合集");
                }
            }else {
                mTvLeft.setText("免费合集");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(!VideoAccountCenter.isVipAccount2()){
            // Non-VIP accounts go to the pay page with a fixed label and 0; only VIP accounts
            // reach the base click handling.
            VipWebViewActivity.intentPay(getContext(), "历史模板",0);
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onVoucherCountChangeListener(final int count) {
        // The count argument is not used; updateState reads the current count from
        // PreLoadController itself.
        updateState();
    }

    @Override
    public void viewRecycler() {
        PreLoadController.getInstance().removeVoucherListener(TemplateSevenTeenChild.this);
    }

    @Override
    public void updateData(ModuleDetailBean data, ImageLoadManager loader) {
        mData = data;
        // Subscribing on every data update relies on viewRecycler removing this listener; the
        // loader argument is not used.
        PreLoadController.getInstance().addVoucherListener(TemplateSevenTeenChild.this);
        updateState();
    }
}
