/*
 * Lets one process send seven kinds of notification to a listener in another process over Binder:
 * enable, disable, timed change, timed reset, start, state change and exit. A caller holding an
 * IBinder gets an EyeProtectCallback from Stub.asInterface. In the same process this is the Stub
 * itself; otherwise it is a proxy that packs the arguments into a Parcel under transaction codes 1
 * to 7. The receiving Stub's onTransact unpacks the same fields in the same order and calls the
 * method a subclass implements. The codes and the field order must stay the same in the proxy and
 * in onTransact.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EyeProtectCallback extends IInterface {
    public void onEnable() throws RemoteException;
    /**
     * type and leftTime travel as an int followed by a long, and nothing here checks their range,
     * so the listener gets exactly what the sender passed.
     */
    public void onTimedChange(int type, long leftTime) throws RemoteException;
    public void onDisable() throws RemoteException;
    public void onTimedReset(int type, long leftTime) throws RemoteException;
    public void onStart2() throws RemoteException;
    /**
     * ev crosses the process boundary as an int, 1 for true and 0 for false. extra may be null,
     * because Parcel strings carry null through unchanged.
     */
    public void onStateChanged(boolean ev, String extra) throws RemoteException;
    public void onExit() throws RemoteException;

    /**
     * Subclass this on the receiving side and implement the seven methods. The constructor
     * registers the descriptor so that asInterface and onTransact recognise this binder.
     */
    public abstract static class Stub extends Binder implements EyeProtectCallback {

        /**
         * Returns null for a null binder. When queryLocalInterface finds an object registered
         * under the same descriptor, the binder lives in this process and its methods are called
         * directly, with no parceling. Otherwise the binder is remote and is wrapped in a new
         * proxy on every call, so two calls give two distinct proxies for one binder.
         */
        public static EyeProtectCallback asInterface(IBinder ibinder) {
            EyeProtectCallback iinterface;
            if (ibinder == null)
                iinterface = null;
            else {
                IInterface local = ibinder.queryLocalInterface("com.alvilin.backend.IEyeProtectCallback");
                if (local != null && local instanceof EyeProtectCallback)
                    iinterface = (EyeProtectCallback) local;
                else
                    iinterface = new EyeProtectCallbackProxy(ibinder);
            }
            return iinterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming call by its code and returns true for the codes handled here.
         * Unknown codes go to Binder's own handling, and its result is returned as is. If an
         * implementation throws, control leaves onTransact before writeNoException is reached.
         */
        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException {
            boolean flag = true;
            switch(i) {
            // 1598968902 is the value of IBinder.INTERFACE_TRANSACTION. The reply carries only the
            // descriptor string, and no interface check is made.
            case 1598968902: 
                parcel1.writeString("com.alvilin.backend.IEyeProtectCallback");
                break;

            case 1: {
                // enforceInterface checks the token the proxy wrote with writeInterfaceToken and
                // throws SecurityException if the descriptor differs. Every code checks it before
                // reading any arguments.
                parcel.enforceInterface("com.alvilin.backend.IEyeProtectCallback");
                onEnable();
                parcel1.writeNoException();
                break;
            }
            case 2: {
                parcel.enforceInterface("com.alvilin.backend.IEyeProtectCallback");
                // The read order mirrors the proxy: int first, then long. Swapping them would
                // misread the stream, so a sent type 2 and leftTime 60000 would decode as
                // different numbers.
                int k = parcel.readInt();
                long time = parcel.readLong();
                onTimedChange(k, time);
                parcel1.writeNoException();
                break;
            }
            case 3: {
                parcel.enforceInterface("com.alvilin.backend.IEyeProtectCallback");
                onDisable();
                parcel1.writeNoException();
                break;
            }

            case 4: {
                parcel.enforceInterface("com.alvilin.backend.IEyeProtectCallback");
                int k = parcel.readInt();
                final long time = parcel.readLong();
                onTimedReset(k, time);
                parcel1.writeNoException();
                break;
            }
            case 5: {
                parcel.enforceInterface("com.alvilin.backend.IEyeProtectCallback");
                onStart2();
                parcel1.writeNoException();
                break;
            }
            case 6: {
                parcel.enforceInterface("com.alvilin.backend.IEyeProtectCallback");
                // The two reads run as arguments in left-to-right order, so the int flag is
                // consumed before the string, as the proxy wrote them. Any nonzero int counts as
                // true.
                onStateChanged(parcel.readInt() != 0, parcel.readString());
                parcel1.writeNoException();
                break;
            }
            case 7:
                parcel.enforceInterface("com.alvilin.backend.IEyeProtectCallback");
                onExit();
                parcel1.writeNoException();
                break;
            default:
                flag = super.onTransact(i, parcel, parcel1, j);
            }
            return flag;
        }

        /**
         * attachInterface stores this object with the descriptor so that queryLocalInterface can
         * return it to callers in the same process.
         */
        public Stub() {
            attachInterface(this, "com.alvilin.backend.IEyeProtectCallback");
        }
        
        /**
         * The client side for a binder in another process. Each method wraps one synchronous
         * transact, and mRemote is set once, in the constructor.
         */
        private static final class EyeProtectCallbackProxy implements EyeProtectCallback {

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void onEnable() throws RemoteException {
                // The data and reply parcels come from Parcel's pool. The finally block returns
                // both even when transact or readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IEyeProtectCallback");
                    // Flag 0 makes this a blocking two-way call. readException then rethrows any
                    // exception the remote side reported in the reply.
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onTimedChange(int type, long leftTime) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IEyeProtectCallback");
                    // Written in the order the stub reads them: int type, then long leftTime.
                    parcel.writeInt(type);
                    parcel.writeLong(leftTime);
                    mRemote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onDisable() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IEyeProtectCallback");
                    mRemote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onTimedReset(int type, long leftTime) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IEyeProtectCallback");
                    parcel.writeInt(type);
                    parcel.writeLong(leftTime);
                    // Code 4 reaches onTimedReset on the stub. Its payload layout is the same as
                    // code 2, so only the code tells the two apart.
                    mRemote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onStart2() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IEyeProtectCallback");
                    mRemote.transact(5, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onStateChanged(boolean flag, String extra) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IEyeProtectCallback");
                    // The boolean is sent as an int, so it is encoded as 1 or 0.
                    parcel.writeInt(flag ? 1 : 0);
                    parcel.writeString(extra);
                    mRemote.transact(6, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onExit() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IEyeProtectCallback");
                    mRemote.transact(7, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            private IBinder mRemote;

            EyeProtectCallbackProxy(IBinder ibinder) {
                mRemote = ibinder;
            }
        }

    }
}
