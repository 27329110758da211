/*
 * Recolors the activity's auto-renew label as focus moves: deep gray normal-text color while the
 * listened view is focused, and the kickoff-time color once it loses focus.
 */
package com.alvilin.launcher;

import android.view.View;

class AutoRenewFocusListener implements View.OnFocusChangeListener {
    final VipWebViewActivity activity;

    AutoRenewFocusListener(VipWebViewActivity _activity) {
        super();
        activity = _activity;
    }

    @Override
    public void onFocusChange(View _v, boolean hasFocus) {
        activity.mAutoRenewTextView.setTextColor(hasFocus ? activity.getResources().getColor(R.color.normal_text_color_gray_deep) : activity
                .getResources().getColor(R.color.vip_kickoff_time_text_color));
    }
}
