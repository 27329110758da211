/*
 * Carries a single notification with no arguments, onProcessExit, across processes over Binder.
 * asInterface returns the local stub or a ProcessExitCallbackProxy. The proxy's onProcessExit
 * sends code 1 with only the interface token and waits for the reply. The stub's onTransact checks
 * the token and calls the subclass's implementation.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IPC process exit call back
 */
public interface ProcessExitCallback extends IInterface {
	public void onProcessExit() throws RemoteException;

	public abstract static class ProcessExitCallbackStub extends Binder
			implements ProcessExitCallback {
		/**
		 * Returns null for a null binder. A binder in the same process is used directly, which
		 * skips parceling.
		 */
		public static ProcessExitCallback asInterface(IBinder ibinder) {
			ProcessExitCallback ipec;
			if (ibinder == null)
				ipec = null;
			else {
				IInterface local = ibinder
						.queryLocalInterface("com.alvilin.backend.IProcessExitCallback");
				if (local != null && local instanceof ProcessExitCallback)
					ipec = (ProcessExitCallback) local;
				else
					ipec = new ProcessExitCallbackProxy(ibinder);
			}
			return ipec;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
				throws RemoteException {
			boolean flag = true;
			switch (i) {
			default:
				flag = super.onTransact(i, parcel, parcel1, j);
				break;

			case 1598968902:
				parcel1.writeString("com.alvilin.backend.IProcessExitCallback");
				break;

			case 1:
				// The token check is the only read for code 1, because no arguments follow it.
				parcel
						.enforceInterface("com.alvilin.backend.IProcessExitCallback");
				onProcessExit();
				parcel1.writeNoException();
				break;
			}
			return flag;
		}

		public ProcessExitCallbackStub() {
			attachInterface(this, "com.alvilin.backend.IProcessExitCallback");
		}

		private static final class ProcessExitCallbackProxy implements ProcessExitCallback {

			@Override
			public final IBinder asBinder() {
				return mRemote;
			}

			@Override
			public final void onProcessExit() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel
							.writeInterfaceToken("com.alvilin.backend.IProcessExitCallback");
					mRemote.transact(1, parcel, parcel1, 0);
					// After the blocking transact returns, this rethrows any exception the remote
					// implementation reported.
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			private IBinder mRemote;

			ProcessExitCallbackProxy(IBinder ibinder) {
				mRemote = ibinder;
			}
		}

	}
}
