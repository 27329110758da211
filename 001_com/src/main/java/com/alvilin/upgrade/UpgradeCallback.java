/*
 * Defines the binder interface through which the upgrade service passes an event to a client as a
 * Bundle, with the same stub and proxy split as IUpgradeService. The stub side unpacks transaction
 * code 1 into onUpgradeEvent, and the proxy side writes a presence flag and the Bundle, then waits
 * for the reply.
 */
package com.alvilin.upgrade;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UpgradeCallback extends IInterface {

    public void onUpgradeEvent(Bundle b) throws RemoteException;

    public abstract static class UpgradeCallbackStub extends Binder
        implements UpgradeCallback {
        public UpgradeCallbackStub() {
            // This descriptor differs from the Java interface name; the stub, asInterface and the
            // proxy all use the same string and must keep matching.
            attachInterface(this, "com.alvilin.upgrade.IUpgradeCallback");
        }

        public static UpgradeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.alvilin.upgrade.IUpgradeCallback");
            if (((iin != null) && (iin instanceof UpgradeCallback))) {
                return (UpgradeCallback) iin;
            }
            return new UpgradeCallbackProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            boolean success = true;
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.alvilin.upgrade.IUpgradeCallback");
                break;
            case 1:
                data.enforceInterface("com.alvilin.upgrade.IUpgradeCallback");
                Bundle _arg0;
                // A leading 0 stands for a null Bundle and any other value for a Bundle that
                // follows, mirroring the proxy's writeInt(1) or writeInt(0).
                if (data.readInt() != 0) {
                    _arg0 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                onUpgradeEvent(_arg0);
                reply.writeNoException();
                break;
            default:
                success = super.onTransact(code, data, reply, flags);
            }
            return success;
        }

        private static final class UpgradeCallbackProxy implements
            UpgradeCallback {
            private IBinder remote;

            UpgradeCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return remote;
            }

            public final void onUpgradeEvent(Bundle b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alvilin.upgrade.IUpgradeCallback");
                    if (b != null) {
                        data.writeInt(1);
                        b.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this synchronous: the caller waits until the client's
                    // onUpgradeEvent has returned.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        
    }

}
