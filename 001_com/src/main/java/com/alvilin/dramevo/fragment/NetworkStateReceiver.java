package com.alvilin.dramevo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Tracks the network state; when it comes back before playback started (and no ad plays), the
 * url parse is started again.
 */
class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ZoneVideoFragment";

    final ZoneVideoFragment fragment;

    NetworkStateReceiver(ZoneVideoFragment f) {
        this.fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.mNetworkAvailable = intent.getBooleanExtra("intent.extra.NETWORK_STATE", true);
        if (fragment.mNetworkAvailable && !fragment.mIsPlayStarted && !fragment.mMainView.isAdPlaying()) {
            Log.v(TAG, "network is available, replay program");
            fragment.startParseUrl();
        }
    }
}
