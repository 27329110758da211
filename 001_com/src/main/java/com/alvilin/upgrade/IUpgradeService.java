/*
 * Defines the binder interface a client uses to control the upgrade service from another process,
 * following the usual Binder stub and proxy pattern. UpgradeServiceStub is the service side: it
 * registers itself under the descriptor string and, in onTransact, maps transaction codes 1 to 8
 * onto the eight methods in the order they are declared. UpgradeServiceProxy is the client side:
 * each method writes the descriptor token and any argument into a Parcel, calls transact with the
 * matching code, then reads the exception marker and the result. asInterface chooses between the
 * two, so callers work only with IUpgradeService.
 */
package com.alvilin.upgrade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IUpgradeService extends IInterface {
    public void registerCallback(UpgradeCallback callback)
            throws RemoteException;

    public void unregisterCallback(UpgradeCallback callback)
            throws RemoteException;

    public void checkUpdate() throws RemoteException;

    public boolean isUpdating() throws RemoteException;

    public boolean isDownloading() throws RemoteException;

    public Map getUpgradeInfo() throws RemoteException;

    public void stopService() throws RemoteException;

    public void cancelUpdate() throws RemoteException;

    public abstract static class UpgradeServiceStub extends Binder implements
            IUpgradeService {
        public UpgradeServiceStub() {
            // attachInterface lets queryLocalInterface find this object, so a caller in the same
            // process gets the stub itself instead of a proxy.
            attachInterface(this, "com.alvilin.upgrade.IUpgradeService");
        }

        /**
         * Returns null for a null binder; a binder from this process with the matching descriptor
         * is used directly, and any other binder is wrapped in a proxy that marshals every call.
         */
        public static IUpgradeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface("com.alvilin.upgrade.IUpgradeService");
            if (((iin != null) && (iin instanceof IUpgradeService))) {
                return (IUpgradeService) iin;
            }
            return new UpgradeServiceProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes must match the proxy: 1 register, 2 unregister, 3 checkUpdate, 4 isUpdating, 5
         * isDownloading, 6 getUpgradeInfo, 7 stopService, 8 cancelUpdate; changing one side alone
         * sends calls to the wrong method.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            boolean success = true;
            switch (code) {
            // Answers a descriptor query with this interface's name, without checking a token.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.alvilin.upgrade.IUpgradeService");
                break;
            case 1:
                // enforceInterface reads the token the proxy wrote first and throws
                // SecurityException if it names another interface.
                data.enforceInterface("com.alvilin.upgrade.IUpgradeService");
                UpgradeCallback _arg0;
                // The callback binder goes through UpgradeCallbackStub.asInterface, so a remote
                // callback becomes a proxy and a null binder becomes null.
                _arg0 = UpgradeCallback.UpgradeCallbackStub.asInterface(data.readStrongBinder());
                registerCallback(_arg0);
                // Written before any result because the proxy's readException consumes this marker
                // first.
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.alvilin.upgrade.IUpgradeService");
                UpgradeCallback _arg1;
                _arg1 = UpgradeCallback.UpgradeCallbackStub.asInterface(data.readStrongBinder());
                unregisterCallback(_arg1);
                reply.writeNoException();
                break;
            case 3:
                data.enforceInterface("com.alvilin.upgrade.IUpgradeService");
                checkUpdate();
                reply.writeNoException();
                break;
            case 4:
                data.enforceInterface("com.alvilin.upgrade.IUpgradeService");
                boolean _result = isUpdating();
                reply.writeNoException();
                // Booleans travel as an int, 1 or 0; the proxy treats any non-zero value as true.
                reply.writeInt(_result ? 1 : 0);
                break;
            case 5:
                data.enforceInterface("com.alvilin.upgrade.IUpgradeService");
                boolean _result1 = isDownloading();
                reply.writeNoException();
                reply.writeInt(_result1 ? 1 : 0);
                break;
            case 6:
                data.enforceInterface("com.alvilin.upgrade.IUpgradeService");
                Map _result2 = getUpgradeInfo();
                reply.writeNoException();
                // The proxy reads this back with readHashMap, so a map of another type arrives as
                // a HashMap.
                reply.writeMap(_result2);
                break;
            case 7:
                data.enforceInterface("com.alvilin.upgrade.IUpgradeService");
                stopService();
                reply.writeNoException();
                break;
            case 8:
                data.enforceInterface("com.alvilin.upgrade.IUpgradeService");
                cancelUpdate();
                reply.writeNoException();
                break;
            default:
                // Any other code falls back to Binder's default handling, whose result is returned
                // as is.
                success = super.onTransact(code, data, reply, flags);
            }
            return success;
        }

        /**
         * Holds the remote binder; every call passes flags 0, so it blocks until the service has
         * replied.
         */
        private static final class UpgradeServiceProxy implements
                IUpgradeService {
            private IBinder remote;

            UpgradeServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return remote;
            }

            public final void registerCallback(UpgradeCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.upgrade.IUpgradeService");
                    // A null callback is sent as a null binder, which the stub turns back into
                    // null.
                    data.writeStrongBinder((callback != null) ? callback
                            .asBinder() : null);
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception the service reported in the reply; otherwise it
                    // consumes the no-exception marker.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, including when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void unregisterCallback(UpgradeCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.upgrade.IUpgradeService");
                    data.writeStrongBinder((callback != null) ? callback
                            .asBinder() : null);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void checkUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.upgrade.IUpgradeService");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final boolean isUpdating() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.upgrade.IUpgradeService");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    // Any non-zero int read back counts as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final boolean isDownloading() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.upgrade.IUpgradeService");
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final Map getUpgradeInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.upgrade.IUpgradeService");
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    // The map is rebuilt as a HashMap, using this class's loader for its values.
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void stopService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.upgrade.IUpgradeService");
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void cancelUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.upgrade.IUpgradeService");
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
