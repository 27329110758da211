package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IPC callback of the logcat catcher (LogcatManager): the catch state, the file being written,
 * the elapsed time and the upload result. Codes 1 to 4 in the order declared.
 */
public interface CatchLogcatCallback extends IInterface {
    void setLogLevel(int level) throws RemoteException;

    void onLogLine(String line) throws RemoteException;

    void onLogFinished(String message) throws RemoteException;

    void setLogEnabled(String files, boolean isUploaded) throws RemoteException;

    abstract class Stub extends Binder implements CatchLogcatCallback {
        private static final String DESCRIPTOR = "com.alvilin.backend.ICatchLogcatCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CatchLogcatCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CatchLogcatCallback) {
                return (CatchLogcatCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    setLogLevel(data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onLogLine(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    onLogFinished(data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    String files = data.readString();
                    setLogEnabled(files, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements CatchLogcatCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void setLogLevel(int level) throws RemoteException {
                Parcel data = start();
                data.writeInt(level);
                call(1, data);
            }

            @Override
            public void onLogLine(String line) throws RemoteException {
                Parcel data = start();
                data.writeString(line);
                call(2, data);
            }

            @Override
            public void onLogFinished(String message) throws RemoteException {
                Parcel data = start();
                data.writeString(message);
                call(3, data);
            }

            @Override
            public void setLogEnabled(String files, boolean isUploaded) throws RemoteException {
                Parcel data = start();
                data.writeString(files);
                data.writeInt(isUploaded ? 1 : 0);
                call(4, data);
            }
        }
    }
}
