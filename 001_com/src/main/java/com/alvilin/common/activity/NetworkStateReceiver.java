package com.alvilin.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Network change broadcast of an entry screen. A lost network brings up the network prompt; either
 * way the screen is told the new state. A missing state extra counts as connected.
 */
class NetworkStateReceiver extends BroadcastReceiver {
    final EntranceActivity activity;

    NetworkStateReceiver(EntranceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = intent.getBooleanExtra("intent.extra.NETWORK_STATE", true);
        if (!connected) {
            activity.launchNetworkPrompt(activity.mIsEntrance);
        }
        activity.onNetWorkChangeListener(connected);
    }
}
