/*
 * Holds the DataStatisticsManager given to its constructor. Each onNotify logs, then calls
 * updateAgent on the thread that delivers the call. RemoteException is declared, but this body
 * never throws it.
 */
package com.alvilin.backend.manager;

import android.os.RemoteException;

import com.alvilin.base.util.LogUtil;
import com.alvilin.pluginservice.IPluginCallback.PluginCallbackStub;

/**
 * Forwards the plug-in service's onNotify call (statistic agent plug-in updated) to
 * DataStatisticsManager.updateAgent.
 */
class DataStatisticsCallback extends PluginCallbackStub {

    final DataStatisticsManager dataStatisticsManager;

    DataStatisticsCallback(DataStatisticsManager manager) {
        dataStatisticsManager = manager;
    }

    @Override
    public void onNotify() throws RemoteException {
        LogUtil.d("DataStatisticsManager", "updateStatisticAgent");
        dataStatisticsManager.updateAgent();
    }
}
