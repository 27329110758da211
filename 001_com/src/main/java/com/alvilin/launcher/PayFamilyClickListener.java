/*
 * On click, calls tempDestroy, starts the family payment flow with the launch intent, and only
 * then makes the family-pay view stub visible.
 */
package com.alvilin.launcher;

import android.view.View;

class PayFamilyClickListener implements View.OnClickListener {
    final VipWebViewActivity activity;

    PayFamilyClickListener(VipWebViewActivity _activity) {
        super();
        activity = _activity;
    }

    @Override
    public void onClick(View _v) {
        activity.tempDestroy();
        activity.payFamily(activity.getIntent());
        activity.mPayFamilyViewStub.setVisibility(View.VISIBLE);
    }
}
