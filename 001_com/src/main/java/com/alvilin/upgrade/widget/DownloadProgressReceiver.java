/*
 * Turns download broadcasts into changes on an UpgradeView. A progress broadcast hides the failure
 * tip and passes on the percentage. Success restores the button's normal state with a restart
 * hint. Failure shows the tip and restores the button with the download hint.
 */
package com.alvilin.upgrade.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.alvilin.livevideo.R;

class DownloadProgressReceiver extends BroadcastReceiver {
    final UpgradeView upgradeView;

    DownloadProgressReceiver(UpgradeView upgradeView) {
        this.upgradeView = upgradeView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if ("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE".equals(action)) {
                upgradeView.showOrHideTipView(false);
                // A missing "progressInt" extra reads as 0. The button's setProgress clamps any
                // value into the 0–100 range.
                upgradeView.setDownloadProgress(intent.getIntExtra("progressInt", 0));
            } else if ("alvilin.intent.action.APK_DOWNLOAD_SUCCESS".equals(action)) {
                upgradeView.changeToNormalState();
                upgradeView.setText(R.string.hint_update_restart);
            } else if ("alvilin.intent.action.APK_DOWNLOAD_FAIL".equals(action)) {
                upgradeView.showOrHideTipView(true);
                upgradeView.changeToNormalState();
                upgradeView.setText(R.string.hint_download_upgrade);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
