/*
 * Receives binding events for the backend service, writes the result into the ServiceHelper's
 * backend field and tells each registered listener with id 1. On disconnect it clears the field,
 * reports the loss and starts the backend service again.
 */
package com.alvilin.common.application;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.IBackendService;
import com.alvilin.base.util.LogUtil;

class BackendConnection implements ServiceConnection {
    final ServiceHelper helper;

    BackendConnection(ServiceHelper helper) {

        this.helper = helper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // asInterface gives null for a null binder; listeners are told only when a backend
            // object exists.
            this.helper.backend = IBackendService.Stub.asInterface(service);
            if ((this.helper.backend != null) && (!this.helper.listeners.isEmpty())) {
                for (ServiceConnectionListener l : this.helper.listeners) {
                    l.onServiceConnected(1, this.helper.backend);
                }
            }
            LogUtil.i("ServiceHelper", "bind  service >>>>>>> " + this.helper.backend);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        try {
            this.helper.backend = null;

            for (ServiceConnectionListener l : this.helper.listeners) {
                l.onServiceDisconnected(1);
            }

            // Restarting needs the context; the binding stays registered, so Android calls
            // onServiceConnected again once the service is running.
            if (this.helper.context != null)
                this.helper.context.startService(new Intent(this.helper.context, BackendService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
