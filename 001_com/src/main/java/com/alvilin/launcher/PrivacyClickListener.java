/*
 * Opens PrivacyDetailActivity from the VIP screen, passing PRIVACY_TYPE_VIP under
 * INTENT_TAG_PRIVACY_TYPE so the detail page receives the VIP privacy type.
 */
package com.alvilin.launcher;

import android.content.Intent;
import android.view.View;

import com.alvilin.launcher.privacy.PrivacyDetailActivity;

class PrivacyClickListener implements View.OnClickListener {
    final VipWebViewActivity activity;

    PrivacyClickListener(VipWebViewActivity ctx) {
        super();
        activity = ctx;
    }

    @Override
    public void onClick(View _v) {
        Intent intent = new Intent(activity, PrivacyDetailActivity.class);
        intent.putExtra(PrivacyDetailActivity.INTENT_TAG_PRIVACY_TYPE, PrivacyDetailActivity.PRIVACY_TYPE_VIP);
        activity.startActivity(intent);
    }
}
