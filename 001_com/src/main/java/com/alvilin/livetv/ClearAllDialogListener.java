package com.alvilin.livetv;

import com.alvilin.livetv.widget.WaitingDialog;

/**
 * The countdown dialog that asks before all custom channels are removed: when the countdown ends
 * they are removed; cancelling keeps them (the dialog closes itself).
 */
class ClearAllDialogListener implements WaitingDialog.OnWaitingEndListener {
    final TvUiActivity activity;
    final WaitingDialog dialog;

    ClearAllDialogListener(TvUiActivity activity, WaitingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onFinished() {
        dialog.dismiss();
        activity.clearCustomChannels();
    }

    @Override
    public void onCancel() {
    }
}
