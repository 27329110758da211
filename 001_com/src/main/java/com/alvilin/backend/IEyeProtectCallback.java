/*
 * Declares a cross-process callback with five events (protection start, stop and reset, plus two
 * updates that each carry an int and a long) along with the Binder code that carries them. A
 * sender wraps a received IBinder with Stub.asInterface and gets the local object when it lives in
 * this process, or a Proxy otherwise. Each Proxy method writes the interface token and its
 * arguments into a Parcel and transacts with a fixed code from 1 to 5. On the receiving side,
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * implementation's method, so codes and argument order must match on both sides.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEyeProtectCallback extends IInterface {
    void onNoticeUpdate(int i, long j) throws RemoteException;

    void onProtectStart() throws RemoteException;

    void onProtectStop() throws RemoteException;

    void onReset() throws RemoteException;

    void onTimeUpdate(int i, long j) throws RemoteException;

    /**
     * Receiver base class: a subclass implements the five callbacks and hands out asBinder().
     * Calling attachInterface in the constructor lets queryLocalInterface find this object when
     * the caller is in the same process.
     */
    public static abstract class Stub extends Binder implements IEyeProtectCallback {
        private static final String DESCRIPTOR = "com.alvilin.backend.IEyeProtectCallback";

        private static final class Proxy implements IEyeProtectCallback {
            /**
             * Remote binder that every call is sent through; asBinder returns it so the proxy can
             * be passed on again.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onProtectStart() throws RemoteException {
                // Both parcels are taken from the pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes the call synchronous: the caller blocks until the receiver's
                    // onTransact returns, and readException rethrows any exception the receiver
                    // reported.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onProtectStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onTimeUpdate(int flag, long time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The int goes first and the long second; case 3 in onTransact reads them in
                    // this same order, so swapping either side would misread the payload.
                    _data.writeInt(flag);
                    _data.writeLong(time);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onNoticeUpdate(int flag, long time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(flag);
                    _data.writeLong(time);
                    // The payload is identical to onTimeUpdate, so the transaction code alone
                    // tells the receiver which of the two callbacks to run.
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onReset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when the binder belongs to this
         * process and implements this interface. Anything else gets a new Proxy, so its calls
         * cross processes.
         */
        public static IEyeProtectCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IEyeProtectCallback)) {
                return new Proxy(iBinder);
            }
            return (IEyeProtectCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each known code first enforces the token, which rejects parcels written for another
            // interface. It then writes the empty no-exception reply that the proxy's
            // readException expects.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onProtectStart();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onProtectStop();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    onTimeUpdate(data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    onNoticeUpdate(data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    onReset();
                    reply.writeNoException();
                    return true;
                // This is the interface-descriptor query; it is answered with the descriptor and
                // no token check.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
