/*
 * Binds to the backend service for a single activity and, once connected, registers a system
 * callback whose network state changes are passed to a listener on that activity's UI thread.
 * release undoes this: it unregisters the callback, unbinds and drops every reference. A destroyed
 * flag stops callbacks or late connections that arrive after release from reaching the listener or
 * registering again.
 */
package com.alvilin.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alvilin.backend.IBackendService;
import com.alvilin.backend.ISystemCallback;

public final class BackendNetworkMonitor {

    private IBackendService backendService;

    private Activity activity;

    private NetworkStateListener listener;

    public BackendNetworkMonitor(Activity context, NetworkStateListener listener) {
        activity = context;
        this.listener = listener;
        try {
            Intent service = new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE");
            service.setPackage(this.activity.getPackageName());
            activity.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private boolean destroyed = false;

    public final void release() {
        // Set first, so a connection or callback racing with release returns early instead of
        // using the fields nulled below.
        destroyed = true;
        if (backendService != null) {
            try {
                backendService.unregisterSystemCallback(networkCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The unbind has no guard; if bindService failed in the constructor, this call is still
        // made.
        activity.unbindService(serviceConnection);
        activity = null;
        listener = null;
        backendService = null;
    }

    private ISystemCallback.Stub networkCallback = new ISystemCallback.Stub() {

        @Override
        public void onStateChanged(final boolean state) throws RemoteException {
            // Runs on a binder thread, so the change is posted to the UI thread; listener is
            // checked again there because release may null it before the Runnable runs.
            if (destroyed || activity == null || listener == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onNetworkStateChanged(state);
                    }
                }
            });
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            backendService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            // The interface is stored even when release came first, but the callback is registered
            // only while not destroyed.
            backendService = IBackendService.Stub.asInterface(binder);
            if (destroyed || backendService == null) {
            	return;
            }
            try {
                backendService.registerSystemCallback(networkCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    public interface NetworkStateListener {

        void onNetworkStateChanged(boolean hasConnected);
    }

}
