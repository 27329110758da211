/*
 * Schedules a home-page layout reload when a network-change broadcast reports connectivity and the
 * controller is enabled.
 */
package com.alvilin.launcher.newui.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver{

    final PreLoadController controller;

    NetworkChangeReceiver(PreLoadController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra counts as connected.
        boolean connected = intent.getBooleanExtra("intent.extra.NETWORK_STATE", true);
        if(connected && PreLoadController.getInstance().getEnabled()){
            controller.scheduleRefresh();
        }
    }
}
