package com.alvilin.backend.manager;

import android.os.RemoteException;

import com.alvilin.base.util.LogUtil;
import com.alvilin.pluginservice.callback.PluginCallbackStub;

/**
 * Forwards the plugin's updateStatisticAgent call to DataStatisticsManager.updateAgent.
 */
class DataStatisticsCallback extends PluginCallbackStub {

    final DataStatisticsManager dataStatisticsManager;

    DataStatisticsCallback(DataStatisticsManager manager) {
        dataStatisticsManager = manager;
    }

    @Override
    public void updateStatisticAgent() throws RemoteException {
        LogUtil.d("DataStatisticsManager", "updateStatisticAgent");
        dataStatisticsManager.updateAgent();
    }
}
