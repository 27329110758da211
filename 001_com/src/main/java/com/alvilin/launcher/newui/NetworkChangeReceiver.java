/*
 * Broadcast receiver that reports every broadcast it gets to the activity as a network change,
 * passing true without reading the intent.
 */
package com.alvilin.launcher.newui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {

    final NewUiMainActivity activity;

    NetworkChangeReceiver(NewUiMainActivity newUiMainActivity) {
        super();
        activity = newUiMainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onNetWorkChange(true);
    }

}
