/*
 * Receives the connectivity broadcast registered in BackendService.onCreate and hands every
 * occurrence to checkNetworkState, which decides whether anything changed.
 */
package com.alvilin.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvilin.base.util.LogUtil;

/** Network changed listener */
class NetworkChangeReceiver extends BroadcastReceiver {

    final BackendService service;

    NetworkChangeReceiver(BackendService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.v("BackendService", "network state changed");
        service.checkNetworkState();
    }
}
