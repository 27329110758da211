/*
 * Recolors the three labels of the recharge header block when the block itself gains or loses
 * focus. The labels are found after inflation, and the layout registers itself as its own focus
 * listener, so only focus changes on this layout trigger the recolor, not changes on its children.
 */
package com.alvilin.wawa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class MainHeadRechargeView extends ScaleLayoutParamsLinearLayout implements View.OnFocusChangeListener {

    private TextView mTvRecharge;
    private TextView mTvBanlance;
    private TextView mTvCoin;

    public MainHeadRechargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MainHeadRechargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainHeadRechargeView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvRecharge = (TextView) findViewById(R.id.main_header_recharge_ll_recharge_tv);
        mTvBanlance = (TextView) findViewById(R.id.main_header_recharge_ll_balance_ex_tv);
        mTvCoin = (TextView) findViewById(R.id.main_header_recharge_ll_balance_tv);
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // While focused, all three labels use the black_to_white state list.
        if (hasFocus) {
            mTvRecharge.setTextColor(getResources().getColorStateList(R.color.wawa_color_black_to_white));
            mTvBanlance.setTextColor(getResources().getColorStateList(R.color.wawa_color_black_to_white));
            mTvCoin.setTextColor(getResources().getColorStateList(R.color.wawa_color_black_to_white));
        } else {
            mTvRecharge.setTextColor(getResources().getColorStateList(R.color.wawa_color_white_to_black));
            mTvBanlance.setTextColor(getResources().getColorStateList(R.color.wawa_color_white_to_black));
            mTvCoin.setTextColor(getResources().getColor(R.color.base_text_color_yellow));
        }
    }
}
