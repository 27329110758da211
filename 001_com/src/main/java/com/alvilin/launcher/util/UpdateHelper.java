package com.alvilin.launcher.util;

import android.app.Activity;
import android.view.View;

import com.alvilin.launcher.widget.UpgradeDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

/**
 * Offers an update that the update check returned: OK starts its download, cancel closes.
 */
public final class UpdateHelper {
    private UpgradeDialog dialog;

    public void show(final Activity activity, final UpdateResponse response) {
        dialog = new UpgradeDialog(activity);
        dialog.setDialogTitle(response.version);
        dialog.setInfo(response.updateLog);
        dialog.setOkeyAndCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUpdateAgent.startDownload(activity, response);
                dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
