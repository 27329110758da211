package com.alvilin.launcher;

import android.view.View;

import com.alvilin.upgrade.widget.DownloadTimeoutDialog;

/**
 * Cancel button of the download-failed dialog: it only closes the dialog, and the check screen
 * stays.
 */
class UpgradeCancelClickListener implements View.OnClickListener {
    final CheckUpgradeActivity activity;
    final DownloadTimeoutDialog dialog;

    UpgradeCancelClickListener(CheckUpgradeActivity _activity, DownloadTimeoutDialog _dialog) {
        activity = _activity;
        dialog = _dialog;
    }

    @Override
    public void onClick(View _v) {
        dialog.dismiss();
    }
}
