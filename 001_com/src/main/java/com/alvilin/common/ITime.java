/*
 * Defines a one-method Binder interface that returns a time as a long, with both ends of the link.
 * ITimeStub unpacks incoming transactions and calls the subclass's getCurrentTime, and ITimeProxy
 * packs the request, sends it and reads the reply. asInterface chooses between them, so a caller
 * in the same process gets the object itself. Both ends must use the same descriptor string and
 * transaction code.
 */
package com.alvilin.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITime extends IInterface {
    long getCurrentTime() throws RemoteException;

    abstract class ITimeStub extends Binder implements ITime {
        public ITimeStub() {
            // Registering under the descriptor is what lets queryLocalInterface in asInterface
            // return this object directly, with no parceling.
            attachInterface(this, "com.alvilin.common.ITime");
        }

        public static ITime asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.alvilin.common.ITime");
            if (((iin != null) && (iin instanceof ITime))) {
                return ((ITime) iin);
            }
            return new ITime.ITimeStub.ITimeProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return (this);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.alvilin.common.ITime");
                    return true;
                }
                case TRANSACTION_getCurrentTime: {
                    // Throws if the caller's token differs from this descriptor, so a mismatched
                    // client fails instead of having its data misread.
                    data.enforceInterface("com.alvilin.common.ITime");
                    long _result = this.getCurrentTime();
                    // The proxy calls readException before readLong, so the status must be written
                    // ahead of the result.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class ITimeProxy implements ITime {
            private IBinder remote;

            ITimeProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public long getCurrentTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken("com.alvilin.common.ITime");
                    remote.transact(TRANSACTION_getCurrentTime, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_getCurrentTime = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
