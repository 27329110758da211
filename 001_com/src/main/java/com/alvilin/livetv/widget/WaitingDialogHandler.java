package com.alvilin.livetv.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Advances the waiting dialog's progress one step per message. At the maximum the dialog closes
 * and its listener hears that the wait finished.
 */
class WaitingDialogHandler extends Handler {
    final WaitingDialog dialog;

    WaitingDialogHandler(WaitingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        int progress = dialog.mProgress.getProgress() + 1;
        dialog.mProgress.setProgress(progress);
        if (progress >= dialog.mProgress.getMax()) {
            dialog.dismiss();
            if (dialog.mOnWaitingEndListener != null) {
                dialog.mOnWaitingEndListener.onFinished();
            }
        } else {
            sendEmptyMessageDelayed(1, dialog.mMsgDelayTime);
        }
    }
}
