/*
 * Recolors the activity's family-buy label as focus moves: deep gray normal-text color while the
 * listened view is focused, and the kickoff-time color once it loses focus.
 */
package com.alvilin.launcher;

import android.view.View;

class FamilyBuyFocusListener implements View.OnFocusChangeListener {
    final VipWebViewActivity activity;

    FamilyBuyFocusListener(VipWebViewActivity ctx) {
        super();
        activity = ctx;
    }

    @Override
    public void onFocusChange(View _v, boolean hasFocus) {
        activity.mFamilyBuyTextView.setTextColor(hasFocus ? activity.getResources().getColor(R.color.normal_text_color_gray_deep) : activity
                .getResources().getColor(R.color.vip_kickoff_time_text_color));
    }
}
