package com.alvilin.livetv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Custom channels come from files on removable storage: a mounted medium loads them again, a
 * removed one drops them.
 */
class ReceiverFile extends BroadcastReceiver {
    final TvUiActivity activity;

    ReceiverFile(TvUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            activity.mController.setPaused(false);
            activity.mController.syncLocalCustomChannels();
        } else {
            activity.clearCustomChannels();
        }
    }
}
