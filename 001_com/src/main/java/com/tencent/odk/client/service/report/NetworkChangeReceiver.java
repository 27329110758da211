/*
 * Broadcast receiver registered below API 23 that re-reads the monitor's network state on every
 * connectivity broadcast, whatever the intent contains.
 */
package com.tencent.odk.client.service.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {
    final NetworkMonitor monitor;

    NetworkChangeReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.monitor.updateNetworkState(context);
    }
}
