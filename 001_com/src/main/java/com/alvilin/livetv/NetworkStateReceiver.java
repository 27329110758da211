package com.alvilin.livetv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * When the network comes back, the current channel is played again (startPlayChannel does nothing
 * while the screen is paused). A missing state extra counts as connected.
 */
class NetworkStateReceiver extends BroadcastReceiver {
    final TvUiActivity activity;

    NetworkStateReceiver(TvUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("intent.extra.NETWORK_STATE", true)) {
            activity.startPlayChannel(activity.mCurrentChannel, false);
        } else {
            Log.v("TvUiActivity", "network is gone");
        }
    }
}
