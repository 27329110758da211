/*
 * Binder connection to PluginService: on connect it stores the IPluginService proxy on the backend
 * service, registers sessionManager and starts the plugin; on disconnect it clears the proxy so
 * callers skip plugin calls.
 */
package com.alvilin.backend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alvilin.base.util.LogUtil;
import com.alvilin.pluginservice.IPluginService;

class PluginServiceConnection implements ServiceConnection {

    final BackendService service;

    PluginServiceConnection(BackendService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service.pluginService = IPluginService.Stub.asInterface(binder);
        if (null != service.pluginService ) {
            // Runs again on every reconnect, and start failures are only printed.
            service.sessionManager.register();
            try {
                service.pluginService.start();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        LogUtil.v("BackendService", "Plugin service connected, mPluginService = " + service.pluginService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil.v("BackendService", "Plugin service disconnected");
        // Called when the plugin process dies; Android may later reconnect and call
        // onServiceConnected again.
        service.pluginService = null;
    }
}
