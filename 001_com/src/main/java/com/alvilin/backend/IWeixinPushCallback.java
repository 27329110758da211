/*
 * Carries one boolean push-state event across processes and adapts it to several method names. A
 * sender wraps an IBinder with Stub.asInterface. On a Proxy, onPushStateChanged, onStateChanged
 * and the inherited onPushState all end in the same transaction: code 1 with the flag written as
 * an int. In the receiver, Stub.onTransact decodes the flag and calls onPushStateChanged, which
 * Stub routes on to onStateChanged, so a subclass only needs to implement onStateChanged.
 */
package com.alvilin.backend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvilin.weixin.data.WeixinChat;
import com.alvilin.weixin.data.WeixinChatDatas;

/**
 * Reports a change in push state across processes, using a single call with code 1. It is a
 * WeixinPushCallback too (same descriptor and code), so the backend registers it as one.
 */
public interface IWeixinPushCallback extends IInterface, WeixinPushCallback {
    void onPushStateChanged(boolean z) throws RemoteException;

    /** Code 1 under the backend's name. */
    @Override
    default void onPushState(boolean enable) throws RemoteException {
        onPushStateChanged(enable);
    }

    /** The play screen's name for code 1. */
    void onStateChanged(boolean started) throws RemoteException;

    /*
     * Favourite and chat pushes of the play screen. The backend sends none of them (it has code 1
     * only), so they do nothing unless a receiver overrides them.
     */
    default boolean onPushReceived(String showId, boolean finished) throws RemoteException {
        return false;
    }

    default void onSyncRequested() throws RemoteException {
    }

    default void onChatReceived(WeixinChat chat) throws RemoteException {
    }

    default void onChatDatasReceived(WeixinChatDatas chatDatas) throws RemoteException {
    }

    public static abstract class Stub extends Binder implements IWeixinPushCallback {
        private static final String DESCRIPTOR = "com.alvilin.backend.IWeixinPushCallback";

        private static final class Proxy implements IWeixinPushCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onPushStateChanged(boolean isEnabled) throws RemoteException {
                // The flag travels as 1 for true and 0 for false; onTransact reads any nonzero int
                // as true.
                int i = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (isEnabled) {
                        i = 1;
                    }
                    _data.writeInt(i);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onStateChanged(boolean started) throws RemoteException {
                // Forwards to onPushStateChanged, so calling either name sends the same code-1
                // transaction.
                onPushStateChanged(started);
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Code 1 reaches the receiver's onStateChanged. */
        @Override
        public void onPushStateChanged(boolean z) throws RemoteException {
            onStateChanged(z);
        }

        /**
         * A null binder stays null, and an in-process Stub is returned directly; anything else
         * gets a Proxy. An in-process call therefore skips the Parcel entirely and goes straight
         * to the Stub's onPushStateChanged.
         */
        public static IWeixinPushCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IWeixinPushCallback)) {
                return new Proxy(iBinder);
            }
            return (IWeixinPushCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Example: a sender passing true writes 1, this line reads 1 != 0 as true, and
                    // the subclass's onStateChanged(true) runs.
                    onPushStateChanged(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                // The descriptor query is answered with the interface name and no token check.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
