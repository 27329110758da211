/*
 * Defines a Binder interface with one call that returns the current time in milliseconds.
 * RemoteTimeStub is the receiving side: onTransact reads transaction 1 and replies with the value
 * from the implementation's currentTimeMillis. RemoteTimeProxy is the sending side: it writes the
 * interface token, sends transaction 1, then reads back an exception marker and a long.
 * asInterface picks between the two for a given IBinder.
 */
package app.time;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteTime extends IInterface {
    long currentTimeMillis() throws RemoteException;

    public abstract static class RemoteTimeStub extends Binder implements RemoteTime {
        private static class RemoteTimeProxy implements RemoteTime {
            /**
             * Used only when transact returns false. Nothing shown here assigns it.
             */
            public static RemoteTime defaultImpl;
            private IBinder remote;

            RemoteTimeProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public long currentTimeMillis() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.alvilin.common.ITime");
                    // The call is synchronous (flags 0), so the reply parcel holds the result once
                    // transact returns.
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        if (RemoteTimeStub.getDefaultImpl() != null) {
                            return RemoteTimeStub.getDefaultImpl().currentTimeMillis();
                        }
                    }
                    // This rethrows any exception the other side wrote, before the long is read.
                    // Both are read in the order onTransact wrote them.
                    obtain2.readException();
                    return obtain2.readLong();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // through the default implementation.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public RemoteTimeStub() {
            attachInterface(this, "com.alvilin.common.ITime");
        }

        /**
         * In the same process, queryLocalInterface returns the stub itself, so calls skip
         * parceling. Otherwise, calls go through a new proxy.
         */
        public static RemoteTime asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.alvilin.common.ITime");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof RemoteTime)) {
                return new RemoteTimeProxy(iBinder);
            }
            return (RemoteTime) queryLocalInterface;
        }

        public static RemoteTime getDefaultImpl() {
            return RemoteTimeProxy.defaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                // Rejects a parcel whose interface token does not match the one the proxy writes.
                parcel.enforceInterface("com.alvilin.common.ITime");
                long currentTimeMillis = currentTimeMillis();
                parcel2.writeNoException();
                parcel2.writeLong(currentTimeMillis);
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString("com.alvilin.common.ITime");
                return true;
            }
        }
    }
}
