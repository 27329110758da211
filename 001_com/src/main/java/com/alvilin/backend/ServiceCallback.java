package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by the backend that it is bound (IBackendService.registerServiceCallback).
 */
public interface ServiceCallback extends IInterface {

    void onServiceBound() throws RemoteException;

    /** The client's side: a local binder the backend calls. */
    abstract class Stub extends Binder implements ServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
