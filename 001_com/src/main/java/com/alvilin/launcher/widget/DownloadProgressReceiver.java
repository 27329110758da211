package com.alvilin.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the upgrade download's progress in the version text; success or failure puts the version
 * back.
 */
class DownloadProgressReceiver extends BroadcastReceiver {
    final VersionText view;

    DownloadProgressReceiver(VersionText view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE".equals(intent.getAction())) {
            view.refreshPregress(intent.getStringExtra("progress"));
        } else {
            view.changeToDefaultState();
        }
    }
}
