/*
 * Receiving side of a one-event Binder callback that reports a process exit. A subclass implements
 * onProcessExit, and the Stub turns transaction code 1, when it carries this interface's token,
 * into that call and answers with an empty no-exception reply.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProcessExitCallback extends IInterface {
    void onProcessExit() throws RemoteException;

    public static abstract class Stub extends Binder implements IProcessExitCallback {
        private static final String DESCRIPTOR = "com.alvilin.backend.IProcessExitCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onProcessExit();
                    reply.writeNoException();
                    return true;
                // The descriptor query is answered with the interface name and no token check.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
