/*
 * Click handler for the download-timeout dialog that dismisses the dialog and then finishes the
 * upgrade activity.
 */
package com.alvilin.launcher;

import android.view.View;

import com.alvilin.upgrade.widget.DownloadTimeoutDialog;

class DownloadTimeoutClickListener implements View.OnClickListener {
    final CheckUpgradeActivity activity;
    final DownloadTimeoutDialog dialog;

    DownloadTimeoutClickListener(CheckUpgradeActivity _activity, DownloadTimeoutDialog _dialog) {
        activity = _activity;
        dialog = _dialog;
    }

    @Override
    public void onClick(View _v) {
        // Dismissing first keeps the dialog from outliving its activity's window.
        dialog.dismiss();
        activity.finish();
    }
}
