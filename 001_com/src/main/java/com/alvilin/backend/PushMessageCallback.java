/*
 * Delivers four push-related events across processes over Binder: connected, a code with an index
 * and a string, a message string, and clear. A caller turns an IBinder into a PushMessageCallback
 * with asInterface. In the same process it gets the stub itself; otherwise it gets
 * PushMessageCallbackProxy. Each proxy method writes the interface token and its arguments, makes
 * a blocking transact under codes 1 to 4, and checks the reply for a remote exception. The stub's
 * onTransact verifies the token, reads the arguments in the same order and calls the subclass.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushMessageCallback extends IInterface {
    public abstract void onPushConnected() throws RemoteException;
    public abstract void onPushCode(int index, String data) throws RemoteException;
    public abstract void onPushMessage(String data) throws RemoteException;
    public abstract void onPushClear() throws RemoteException;
    
    
    public abstract static class PushMessageCallbackStub extends Binder implements PushMessageCallback {

        /**
         * attachInterface lets queryLocalInterface return this object to callers in the same
         * process.
         */
        public PushMessageCallbackStub()
        {
            attachInterface(this, "com.alvilin.backend.IPushMessageCallback");
        }

        /**
         * The outcome is null for a null binder, the local object when one is registered under the
         * descriptor, and otherwise a new proxy on each call.
         */
        public static PushMessageCallback asInterface(IBinder ibinder)
        {
            if (ibinder == null)
                return null;
            IInterface local = ibinder.queryLocalInterface("com.alvilin.backend.IPushMessageCallback");
            if (local != null && local instanceof PushMessageCallback)
                return (PushMessageCallback) local;
            return new PushMessageCallbackProxy(ibinder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            boolean flag = true;
            switch(i)
            {
            // Unknown codes go to Binder's own handling and its result is returned. Because a
            // switch matches by value, the position of default does not matter.
            default:
                flag = super.onTransact(i, parcel, parcel1, j);
                break;

            // IBinder.INTERFACE_TRANSACTION: the reply holds just the descriptor string.
            case 1598968902: 
                parcel1.writeString("com.alvilin.backend.IPushMessageCallback");
                break;

            case 1: {
                parcel.enforceInterface("com.alvilin.backend.IPushMessageCallback");
                onPushConnected();
                parcel1.writeNoException();
                break;
            }

            case 2: {
                parcel.enforceInterface("com.alvilin.backend.IPushMessageCallback");

                // Reads int index first, then the string, as the proxy's onPushCode writes them. A
                // null data string round-trips as null.
                int index = parcel.readInt();
                String data = parcel.readString();
                onPushCode(index, data);
                parcel1.writeNoException();
                break;
            }

            case 3: {
                parcel.enforceInterface("com.alvilin.backend.IPushMessageCallback");

                // Code 3 carries only one string after the token.
                String data = parcel.readString();
                onPushMessage(data);
                parcel1.writeNoException();
                break;
            }
            
            case 4: {
                parcel.enforceInterface("com.alvilin.backend.IPushMessageCallback");

                // Code 4, like code 1, carries nothing beyond the token.
                onPushClear();
                parcel1.writeNoException();
                break;
            }
            }
            return flag;
        }

        private static final class PushMessageCallbackProxy implements PushMessageCallback {

            @Override
            public final IBinder asBinder()
            {
            	return mRemote;
            }
            
            
            @Override
            public final void onPushConnected()
                throws RemoteException
            {
                // Pooled parcels, returned in finally even if transact throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IPushMessageCallback");
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onPushCode(int index, String data)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IPushMessageCallback");
                    // The order matters: the stub reads the int before the string, so swapping
                    // these writes would shift every value it decodes.
                    parcel.writeInt(index);
                    parcel.writeString(data);
                    mRemote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onPushMessage(String data)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IPushMessageCallback");
                    parcel.writeString(data);
                    mRemote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onPushClear()
				throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.alvilin.backend.IPushMessageCallback");
					// Flag 0 makes the call wait for the stub's reply, so readException can
					// surface an exception thrown by the remote onPushClear.
					mRemote.transact(4, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

            /**
             * Set once, by the constructor, from the binder that asInterface wraps.
             */
            private IBinder mRemote;

            PushMessageCallbackProxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }
    }
}
