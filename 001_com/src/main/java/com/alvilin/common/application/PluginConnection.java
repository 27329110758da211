/*
 * Does for the plugin service what BackendConnection does for the backend: it fills
 * ServiceHelper.plugin and notifies listeners with id 2. On disconnect it clears the field and
 * notifies listeners, then binds again rather than starting the service.
 */
package com.alvilin.common.application;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alvilin.base.util.LogUtil;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;

class PluginConnection implements ServiceConnection {
    final ServiceHelper helper;

    PluginConnection(ServiceHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.helper.plugin = IPluginService.Stub.asInterface(service);
            LogUtil.i("ServiceHelper", "bound service >>>>>>> " + this.helper.plugin);

            if ((this.helper.plugin != null) && !this.helper.listeners.isEmpty()) {
                for (ServiceConnectionListener l : this.helper.listeners)
                    l.onServiceConnected(2, this.helper.plugin);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        try {
            this.helper.plugin = null;

            for (ServiceConnectionListener l : this.helper.listeners) {
                l.onServiceDisconnected(2);
            }

            // Flag 1 is Context.BIND_AUTO_CREATE, so this bind also creates the plugin service if
            // it is not running; it reuses the same connection object.
            this.helper.context.bindService(new Intent(this.helper.context, PluginService.class), this.helper.pluginConnection, 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
