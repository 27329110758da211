/*
 * Delivers a single event, made of a package name and two ints, from one process to another over
 * Binder. The abstract Stub receives code 1 in onTransact and calls onJDEvent. JDCallBackProxy
 * writes the same three fields in the same order and makes a blocking call. The Stub has no
 * asInterface method, and the proxy's constructor is package-private.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface JDCallBack extends IInterface {
	public void onJDEvent(String pkgName, int eventType, int cost) throws RemoteException;
	public abstract static class Stub extends Binder implements JDCallBack {

        public Stub()
        {
            attachInterface(this, "com.alvilin.backend.IJDCallBack");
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
            // The default branch is listed first, but a switch matches by value, so codes 1 and
            // 1598968902 still reach their own cases.
            switch(i)
            {
            default:
                flag = super.onTransact(i, parcel, parcel1, j);
                break;

            case 1598968902: 
                parcel1.writeString("com.alvilin.backend.IJDCallBack");
                break;

            case 1: {
                parcel.enforceInterface("com.alvilin.backend.IJDCallBack");
                // Reads a string and then two ints, in the order the proxy writes them. The second
                // and third values are passed on as eventType and cost.
                String callJDPackageName = parcel.readString();
                int callAppRefCount = parcel.readInt();
                int currentAppRefCount = parcel.readInt();
                onJDEvent(callJDPackageName, callAppRefCount, currentAppRefCount);
                parcel1.writeNoException();
                break;
            }
           

            }
            return flag;
        }

        static final class JDCallBackProxy implements JDCallBack {

            @Override
            public final IBinder asBinder()
            {
                return remote;
            }

            @Override
            public final void onJDEvent(String pkgName, int eventType, int cost) throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    // The token goes first, so that the stub's enforceInterface can check it
                    // before any argument is read.
                    parcel.writeInterfaceToken("com.alvilin.backend.IJDCallBack");
                    parcel.writeString(pkgName);
                    parcel.writeInt(eventType);
                    parcel.writeInt(cost);
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                parcel1.recycle();
                parcel.recycle();
                }
            }

            private IBinder remote;

            /**
             * Keeps the binder that onJDEvent sends code 1 through.
             */
            JDCallBackProxy(IBinder ibinder)
            {
                remote = ibinder;
            }
        }

    }
}
