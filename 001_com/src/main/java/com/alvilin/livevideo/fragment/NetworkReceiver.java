/*
 * Records network availability from each network-state broadcast on the play fragment, and a
 * missing extra counts as available. When the network is up, playback has not started and no ad is
 * playing, URL parsing starts again.
 */
package com.alvilin.livevideo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = "VideoPlayFragment";

    final VideoPlayFragment fragment;

    NetworkReceiver(VideoPlayFragment f) {
        this.fragment = f;
    }
    @Override public void onReceive(Context context, Intent intent) {
        fragment.mNetworkAvailable = intent.getBooleanExtra("intent.extra.NETWORK_STATE", true);
        if (fragment.mNetworkAvailable && !fragment.mIsPlayStarted && !fragment.mMainView.isAdPlaying()) {
            Log.v(TAG, "network is available, replay program");
            fragment.startParseUrl();
        }
    }
}
