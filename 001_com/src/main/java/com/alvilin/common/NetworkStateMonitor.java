/*
 * Watches network connectivity by binding to a backend service in the app's own package and
 * relaying its changes to a listener. The constructor starts the binding. When the service
 * connects, a remote callback is registered. That callback hands each change to the listener on
 * the activity's UI thread. The released flag, read from binder and UI threads, stops any work
 * once release has run.
 */
package com.alvilin.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alvilin.backend.BackendService2;
import com.alvilin.backend.NetworkStateCallback;

public final class NetworkStateMonitor {

    public interface NetworkStateListener {
        public abstract void onNetworkStateChanged(boolean connected);
    }

    public NetworkStateMonitor(Activity activity, NetworkStateListener listener) {
        this.activity = activity;
        this.listener = listener;
        try {
            // Setting the package on the intent keeps the binding inside this app; if binding
            // throws, the error is only printed and no network events ever arrive.
            Intent intent = new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE");
            intent.setPackage(this.activity.getPackageName());
            this.activity.bindService(intent, backendConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BackendService2 backendService;
    private NetworkStateCallback.Stub networkCallback = new NetworkStateCallback.Stub() {

        @Override
        public void onNetworkChanged(final boolean connected) throws RemoteException {
            // Runs on a binder thread, so events that arrive after release, or with no activity or
            // listener, are dropped here.
            if (!released && activity != null && listener != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because release may clear the listener after the runnable
                        // is posted but before it runs.
                        if (listener != null) {
                            listener.onNetworkStateChanged(connected);
                        }
                    }
                });
            }
        }
    };

    private ServiceConnection backendConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            backendService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            backendService = BackendService2.Stub.asInterface(service);
            // Skips registering if release already ran before the connection finished.
            if (!released && backendService != null) {
                try {
                    backendService.registerNetworkCallback(networkCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Activity activity;
    private NetworkStateListener listener;
    private boolean released = false;

    public void release() {
        released = true;
        // The callback is unregistered only when the service is currently connected; unbinding and
        // clearing the fields follow either way.
        if (backendService != null) {
            try {
                backendService.unregisterNetworkCallback(networkCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        activity.unbindService(backendConnection);
        activity = null;
        listener = null;
        backendService = null;
    }
}
