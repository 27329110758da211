/*
 * Network state callback that asks the manager to send stored exceptions when the new state is 1;
 * other transitions are ignored.
 */
package com.tencent.odk.client.report;

import com.tencent.odk.client.service.report.NetworkStateListener;

class SendTriggerListener implements NetworkStateListener{
    final ExceptionReportManager manager;

    SendTriggerListener(ExceptionReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNetworkStateChanged(int oldState, int newState) {
        if (newState == 1) {
            manager.sendStoredException();
        }
    }
}
