/*
 * Defines a one-method Binder interface that carries a single string to a callback, possibly in
 * another process. On the receiving side, Stub unpacks each incoming transaction and calls
 * onMessage. On the calling side, Proxy packs the string into a Parcel and sends it through the
 * binder. asInterface picks between them: it returns the local object when caller and callee share
 * a process, and a Proxy otherwise.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushMsgCallback extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements
			PushMsgCallback
	{
		private static final String DESCRIPTOR = "com.alvilin.backend.IXGPushMsgCallback";

		/**
		 * Cast an IBinder object into an IXGPushMsgCallback interface,
		 * generating a proxy if needed.
		 */
		public static PushMsgCallback asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			// A non-null local interface means the Stub lives in this process, so calls go to it
			// directly without parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof PushMsgCallback)
			{
				return (PushMsgCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onMessage:
				{
					// Rejects the call unless the sender wrote the same descriptor token, which
					// the Proxy writes before the string.
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					_arg0 = data.readString();
					this.onMessage(_arg0);
					reply.writeNoException();
					return true;
				}
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static final class Proxy implements PushMsgCallback
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			@Override
			public void onMessage(String message) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(message);
					mRemote.transact(Stub.TRANSACTION_onMessage, _data, _reply,
							0);
					// Rethrows on the caller's side any exception the receiver reported; with
					// flags 0, transact waits for the reply.
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION);
	}

	public void onMessage(String message) throws RemoteException;
}
