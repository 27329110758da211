/*
 * Keeps the upgrade button in step with APK download broadcasts. During a download the button
 * shows the progress text and cannot be clicked, and on success it offers immediate upgrade and
 * becomes clickable again. Other actions leave the button as is.
 */
package com.alvilin.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UpgradeProgressReceiver extends BroadcastReceiver {
    final CheckUpgradeActivity activity;

    UpgradeProgressReceiver(CheckUpgradeActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE".equals(action)) {
            // A missing extra is null and is formatted as "null" in the button title.
            String progress = intent.getStringExtra("progress");
            activity.mUpgradeView.setButtonTitle(activity.getResources().getString(R.string.uped_downloading, progress));
            activity.mUpgradeView.setButtonClickable(false);
        } else if ("alvilin.intent.action.APK_DOWNLOAD_SUCCESS".equals(action)) {
            activity.mUpgradeView.setButtonTitle(activity.getResources().getString(R.string.upgrade_immediate_upgrade));
            activity.mUpgradeView.setButtonClickable(true);
        }
    }
}
