/*
 * Sends one AppItemInfo across processes over Binder and returns the receiver's boolean answer.
 * asInterface gives back the local stub, or wraps a remote binder in OnBindAppCallbackProxy. Under
 * code 1, the proxy writes a presence flag and the item, blocks in transact, and reads back an
 * exception marker and a result int. The stub's onTransact reads the same layout, calls onBindApp,
 * and writes the marker before the result.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvilin.common.entity.livevideo.AppItemInfo;

public interface OnBindAppCallback extends IInterface {
    /**
     * itemInfo may be null; it crosses as a 0 flag and arrives as null.
     */
    public boolean onBindApp(AppItemInfo itemInfo) throws RemoteException;

    public abstract static class Stub extends Binder implements OnBindAppCallback {

        public Stub()
        {
            attachInterface(this, "com.alvilin.backend.IOnBindAppCallback");
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns null for a null binder. A binder registered in this process under the same
         * descriptor is returned as itself, and any other binder is wrapped in a new proxy.
         */
        public static OnBindAppCallback asInterface(IBinder ibinder)
        {
            OnBindAppCallback ionbindappcallback;
            if(ibinder == null)
                ionbindappcallback = null;
            else
            {
                IInterface local = ibinder.queryLocalInterface("com.alvilin.backend.IOnBindAppCallback");
                if(local != null && local instanceof OnBindAppCallback)
                    ionbindappcallback = (OnBindAppCallback)local;
                else
                    ionbindappcallback = new OnBindAppCallbackProxy(ibinder);
            }
            return ionbindappcallback;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
        	boolean flag = true;
            switch(i) {
                default:
                    flag = super.onTransact(i, parcel, parcel1, j);
                    break;

                case 1598968902:
                    parcel1.writeString("com.alvilin.backend.IOnBindAppCallback");
                    break;

                case 1: {
                	boolean ret;
                    parcel.enforceInterface("com.alvilin.backend.IOnBindAppCallback");
                    AppItemInfo itemInfo = null;
                    // A 0 flag means no AppItemInfo was written, so itemInfo stays null and
                    // onBindApp is still called, with null.
                    if (parcel.readInt() != 0) {
                        itemInfo = AppItemInfo.CREATOR.createFromParcel(parcel);
                    }
                    ret = onBindApp(itemInfo);
                    parcel1.writeNoException();
                    // Written after writeNoException, to match the proxy's readException followed
                    // by readInt.
                    parcel1.writeInt(ret ? 1 : 0);
                    break;
                }
            }
            return flag;
        }

        private static final class OnBindAppCallbackProxy implements OnBindAppCallback {

            @Override
            public final IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public final boolean onBindApp(AppItemInfo itemInfo) throws RemoteException {
            	// The default true is returned only if readInt is reached. Any exception from
            	// transact or readException propagates instead.
            	boolean ret = true;
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.alvilin.backend.IOnBindAppCallback");
                    if (itemInfo != null) {
                    	parcel.writeInt(1);
                    	itemInfo.writeToParcel(parcel, 0);
                    } else {
                    	parcel.writeInt(0);
                    }
                    
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    // Nonzero means true, as with the stub writing 1 for true.
                    ret = parcel1.readInt() == 0 ? false : true;
                } finally {
                 	parcel1.recycle();
                 	parcel.recycle();
                }
                return ret;
            }
            
            private IBinder mRemote;
            OnBindAppCallbackProxy(IBinder ibinder) {
                mRemote = ibinder;
            }
        }
        
    }
}
