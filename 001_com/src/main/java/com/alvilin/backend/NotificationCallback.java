/*
 * Lets one process tell another over Binder that a notification was posted, with an optional
 * Bundle, or that it was cancelled. asInterface hands back the stub itself for a binder registered
 * in this process, and otherwise wraps the binder in NotificationCallbackProxy. The proxy packs
 * the message and extras into a Parcel and makes a transact call. The stub's onTransact unpacks
 * them in the same order and calls the subclass's method.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Code 1 is onNotificationPosted and code 2 is onNotificationCancelled. Proxy and stub must agree on both codes.
 */
public interface NotificationCallback extends IInterface {
	/**
	 * extras may be null. It is sent behind a 1 or 0 presence flag, so a null survives the trip.
	 */
	public void onNotificationPosted(String msg, Bundle extras) throws RemoteException;
	public void onNotificationCancelled(String msg) throws RemoteException;
	
    public abstract static class Stub extends Binder implements NotificationCallback {
    	/**
    	 * Registers this object under the descriptor, so that queryLocalInterface finds it for
    	 * callers in the same process.
    	 */
    	public Stub()
        {
            attachInterface(this, "com.alvilin.backend.INotificationCallback");
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
        
        /**
         * Returns null for a null binder; otherwise it returns the local object or a new proxy.
         * Repeated calls on a remote binder therefore create separate proxies.
         */
        public static NotificationCallback asInterface(IBinder ibinder)
        {
            NotificationCallback ifileDownloadCallback;
            if(ibinder == null)
                ifileDownloadCallback = null;
            else
            {
                IInterface local = ibinder.queryLocalInterface("com.alvilin.backend.INotificationCallback");
                if(local != null && local instanceof NotificationCallback)
                    ifileDownloadCallback = (NotificationCallback)local;
                else
                    ifileDownloadCallback = new NotificationCallbackProxy(ibinder);
            }
            return ifileDownloadCallback;
        }

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
    		boolean retV = true;
            switch (code)
            {
            default:
            	retV = super.onTransact(code, data, reply, flags);
                break;

            // IBinder.INTERFACE_TRANSACTION: returns the descriptor string without an interface
            // check.
            case 1598968902: 
                reply.writeString("com.alvilin.backend.INotificationCallback");
                break;

            case 1:
                data.enforceInterface("com.alvilin.backend.INotificationCallback");
                String msg = data.readString();
                Bundle extras = null;
                // A flag of 0 means the proxy had null extras and wrote nothing more. Otherwise
                // the Bundle is read with its CREATOR from the current position.
                if (data.readInt() != 0) {
                	extras = Bundle.CREATOR.createFromParcel(data);
                }
                // If onNotificationPosted throws, writeNoException is never reached.
                this.onNotificationPosted(msg, extras);
                reply.writeNoException();
                break;
                
            case 2:
                data.enforceInterface("com.alvilin.backend.INotificationCallback");
                // For code 2, only the message string follows the token.
                String msgTemp = data.readString();
                this.onNotificationCancelled(msgTemp);
                reply.writeNoException();
                break;
            }
            return retV;
		}

        private static final class NotificationCallbackProxy implements NotificationCallback {
        	
			/**
			 * The binder of the remote stub; both methods transact through it.
			 */
			private IBinder remote;

            NotificationCallbackProxy(IBinder ibinder)
            {
            	this.remote = ibinder;
            }
			
            @Override
            public final IBinder asBinder()
            {
                return remote;
            }
            
			@Override
			public final void onNotificationPosted(String msg, Bundle extras)
					throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvilin.backend.INotificationCallback");
                    _data.writeString(msg);
                    // Writes the presence flag, then the Bundle contents, matching the stub's read
                    // in case 1.
                    if (extras != null) {
                    	_data.writeInt(1);
                    	extras.writeToParcel(_data, 0);
                    } else {
                    	_data.writeInt(0);
                    }
                    // Blocking call that returns only after the remote onNotificationPosted finishes
                    // or throws.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                	// Recycled in finally, so both pooled parcels are returned even when transact
                	// throws.
                	_reply.recycle();
                	_data.recycle();
                }
			}
			
			@Override
			public final void onNotificationCancelled(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvilin.backend.INotificationCallback");
                    _data.writeString(msg);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                	_reply.recycle();
                	_data.recycle();
                }
			}
			
        }
    }
}
