package com.alvilin.common.application;

import com.alvilin.module.proxy.ServiceConnectionListener;

/**
 * Lets module code follow the service connections: a bound listener is told when the backend or
 * the plugin service connects (at once for one already connected) and when it goes away.
 */
public final class ServiceConnector {

    public void bindService(ServiceConnectionListener listener) {
        AlvilinApplication.addBackendListener(listener);
        AlvilinApplication.addPluginListener(listener);
    }

    public void unbindService(ServiceConnectionListener listener) {
        AlvilinApplication.removeBackendListener(listener);
        AlvilinApplication.removePluginListener(listener);
    }
}
