/*
 * Binds to the app's own backend service by intent action and package, then relays its
 * network-connectivity callbacks to a listener on the activity's UI thread. The constructor starts
 * the bind, and the callback is registered only once the connection arrives. release() unregisters
 * the callback, unbinds and clears all references. The released flag blocks callback delivery and
 * late registration after release.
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
import com.alvilin.backend.IPlayStateCallback;

public final class NetworkMonitor {

    public interface NetworkStateListener {

        void onNetworkStateChanged(boolean connected);
    }

    private Activity activity;
    private NetworkStateListener listener;
    private IBackendService backendService;

    /**
     * Invoked by the service off the UI thread, so each change is posted to runOnUiThread rather
     * than delivered directly.
     */
    private IPlayStateCallback.Stub networkCallback = new IPlayStateCallback.Stub() {
        @Override
        public void onNetworkStateChanged(final boolean connected) throws RemoteException {
            if (!released && activity != null && listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because release() may null the listener between posting
                        // and running.
                        if (listener != null) {
                            listener.onNetworkStateChanged(connected);
                        }
                    }
                });
            }
        }
    };

    private boolean released = false;

    public NetworkMonitor(Activity a, NetworkStateListener l) {
        activity = a;
        listener = l;
        try {
            Intent intent = new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE");
            intent.setPackage(activity.getPackageName());
            // Binding is asynchronous; if it throws, the exception is printed and backendService
            // stays null, so no callback is registered.
            activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            backendService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            backendService = IBackendService.Stub.asInterface(service);
            // Skips registration when release() ran before the connection arrived.
            if (!released && backendService != null) {
                try {
                    backendService.addListener(networkCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Call at most once, since it nulls activity, which the unbind step dereferences.
     */
    public void release() {
        released = true;
        if (backendService != null) {
            try {
                backendService.removeListener(networkCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        activity.unbindService(connection);
        activity = null;
        listener = null;
        backendService = null;
    }
}
