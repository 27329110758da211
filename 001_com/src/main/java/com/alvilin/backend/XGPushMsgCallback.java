/*
 * Binder wrapper with no calls of its own. asInterface returns null for a null binder and the
 * local object when one of this type is registered under DESCRIPTOR. Any other binder is wrapped
 * in a proxy that only returns that binder.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface XGPushMsgCallback extends IInterface {

	public static abstract class XGPushMsgCallbackStub extends Binder implements
			XGPushMsgCallback {

		private static final String DESCRIPTOR = "com.alvilin.backend.IXGPushMsgCallback";

		public static XGPushMsgCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof XGPushMsgCallback) {
				return (XGPushMsgCallback) iin;
			}
			return new XGPushMsgCallbackProxy(obj);
		}

		private static class XGPushMsgCallbackProxy implements
				XGPushMsgCallback {
			private IBinder remote;

			XGPushMsgCallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

		}
	}
}
