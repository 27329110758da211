/*
 * Calls tempDestroy on the VIP activity, then opens VipRenewActivity for a result with request
 * code 0, which comes back through the activity's onActivityResult.
 */
package com.alvilin.launcher;

import android.content.Intent;
import android.view.View;

import com.alvilin.livevideo.VipRenewActivity;

class VipRenewClickListener implements View.OnClickListener {
    final VipWebViewActivity activity;

    VipRenewClickListener(VipWebViewActivity _activity) {
        super();
        activity = _activity;
    }

    @Override
    public void onClick(View _v) {
        activity.tempDestroy();
        Intent intent = new Intent(activity, VipRenewActivity.class);
        activity.startActivityForResult(intent, 0);
    }
}
