package com.tencent.odk.client.service.report;

/**
 * Told by NetworkMonitor on each change of state: 1 connected (not mobile), 2 mobile, 3 none.
 */
public interface NetworkStateListener {

    void onNetworkStateChanged(int oldState, int newState);
}
