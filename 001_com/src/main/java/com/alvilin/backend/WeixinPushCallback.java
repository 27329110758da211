/*
 * Binder interface carrying one call, onPushState(boolean), across processes. Callers use
 * asInterface: a same-process binder yields the stub itself, and any other binder is wrapped in a
 * proxy. The proxy writes the interface token and the flag as int 1 or 0, then sends transaction
 * 1. The receiving side subclasses the stub, whose onTransact checks the token, decodes the flag
 * and calls onPushState.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WeixinPushCallback extends IInterface {


	public void onPushState(boolean enable) throws RemoteException;

	public static abstract class WeixinPushCallbackStub extends Binder implements
			WeixinPushCallback {

		/**
		 * Both sides must use this exact token: the proxy writes it and the stub enforces it
		 * before reading any argument.
		 */
		private static final String DESCRIPTOR = "com.alvilin.backend.IWeixinPushCallback";

		static final int TRANSACTION_onPushState = 1;

		public WeixinPushCallbackStub() {

			// Registers this stub under DESCRIPTOR so queryLocalInterface hands the object
			// straight back to same-process callers.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IWeixinPushCallback interface,
		 * generating a proxy if needed.
		 */
		public static WeixinPushCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof WeixinPushCallback) {
				return (WeixinPushCallback) iin;
			}
			return new WeixinPushCallbackProxy(obj);
		}

		@Override
		public IBinder asBinder() {

			return this;
		}

		public static WeixinPushCallback getDefaultImpl() {
			return WeixinPushCallbackProxy.sDefaultImpl;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onPushState: {
				data.enforceInterface(DESCRIPTOR);
				// Any nonzero int reads as true, mirroring the 1 or 0 the proxy writes.
				this.onPushState(data.readInt() != 0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class WeixinPushCallbackProxy implements
				WeixinPushCallback {
			
			public static WeixinPushCallback sDefaultImpl;
			private IBinder remote;

			WeixinPushCallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public void onPushState(boolean enable) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(enable ? 1 : 0);
					boolean _status = remote.transact(TRANSACTION_onPushState,
							_data, _reply, 0);
					// The local fallback is used only when transact reports the code as unhandled
					// and sDefaultImpl is set; otherwise the reply is checked.
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().onPushState(enable);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}
}
