/*
 * ConnectivityManager callback used from API 23 that re-reads the monitor's state whenever a
 * network appears or is lost. The Network argument is ignored, because the monitor queries the
 * active network itself.
 */
package com.tencent.odk.client.service.report;

import android.net.ConnectivityManager;
import android.net.Network;

class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    final NetworkMonitor monitor;

    NetworkStateCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        this.monitor.updateNetworkState(this.monitor.context);
    }

    @Override
    public void onLost(Network network) {
        this.monitor.updateNetworkState(this.monitor.context);
    }

}
