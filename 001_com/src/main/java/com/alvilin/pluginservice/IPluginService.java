/*
 * Defines a Binder call contract for a plug-in service, with a service-side base class and a
 * caller-side wrapper for it. A caller gets an IPluginService from Stub.asInterface. Calls then go
 * straight to a local Stub subclass, or through Proxy. Proxy packs the arguments into a Parcel
 * after the DESCRIPTOR token and sends them under a numeric transaction code. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order and runs the matching
 * abstract method, then writes a success reply. Callback objects travel as binders and are
 * rewrapped on arrival. Both sides must share the exact token and code numbers.
 */
package com.alvilin.pluginservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.time.RemoteTime;

/**
 * Each core call is a blocking two-way transaction, so the caller waits until the service method
 * returns, and an exception the service side reports in the reply is rethrown in the caller.
 */
public interface IPluginService extends IInterface {
    
    /**
     * An implementation extends this class and fills in the interface methods; calls from other
     * processes reach those methods only through onTransact.
     */
    public abstract class Stub extends Binder implements IPluginService {
        
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when the caller is in the same process, so such calls skip parceling
            // entirely.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * A null binder gives null, a matching local Stub is returned as is, and any other binder
         * is wrapped in a new Proxy, one per call.
         */
        public static IPluginService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check sends a local object of another type, registered under the same
            // descriptor, down the Proxy path instead of into a ClassCastException.
            if (iInterface != null && iInterface instanceof IPluginService) {
                return (IPluginService) iInterface;
            }
            
            return new Proxy(binder);
        }
        
        
        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder handed to other processes; Proxy returns the remote
            // binder instead.
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            // Each case must read its arguments in exactly the order the matching Proxy method
            // wrote them, after the token; a mismatch would not fail but would read the wrong
            // values.
            switch (code) {
                // The interface query skips the token check and replies with only the descriptor,
                // which lets a peer learn which contract this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case ADD_LISTENER_TRANSACTION:
                    // enforceInterface reads the token Proxy wrote first and throws
                    // SecurityException if it differs from DESCRIPTOR, rejecting a call meant for
                    // another interface that happens to use the same code number.
                    data.enforceInterface(DESCRIPTOR);
                    String pluginName = data.readString();
                    // The name is read before the binder because Proxy writes them in that order;
                    // the raw binder is rewrapped as an IPluginCallback so the implementation can
                    // call back across processes.
                    IPluginCallback callback = IPluginCallback.PluginCallbackStub.asInterface(data.readStrongBinder());
                    this.addListener(pluginName, callback);
                    // writeNoException puts the success marker that Proxy's readException consumes
                    // first, so each handled call writes it before returning true.
                    reply.writeNoException();
                    return true;
                case REMOVE_LISTENER_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    // pluginName and callback were declared in the earlier case and are reused
                    // here, since all cases share one switch scope.
                    pluginName = data.readString();
                    callback = IPluginCallback.PluginCallbackStub.asInterface(data.readStrongBinder());
                    this.removeListener(pluginName, callback);
                    reply.writeNoException();
                    return true;
                case RESUME_CLEANING_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    this.resumeCleaning();
                    reply.writeNoException();
                    return true;
                case PAUSE_UPDATE_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    this.pauseUpdate();
                    reply.writeNoException();
                    return true;
                case RESUME_UPDATE_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    this.resumeUpdate();
                    reply.writeNoException();
                    return true;
                case START_UPDATE_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    pluginName = data.readString();
                    this.startUpdate(pluginName);
                    reply.writeNoException();
                    return true;
                case SYNC_ONLINE_PARAMS_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    this.syncOnlineParams();
                    reply.writeNoException();
                    return true;
                case REFRESH_URL_PARAMS_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    this.refreshUrlParams();
                    reply.writeNoException();
                    return true;
                case REGISTER_CALLBACK_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    // The time callback arrives as a bare binder and is rebuilt as a RemoteTime
                    // before the implementation sees it.
                    RemoteTime timeCallback = RemoteTime.RemoteTimeStub.asInterface(data.readStrongBinder());
                    this.registerCallback(timeCallback);
                    reply.writeNoException();
                    return true;
                case START_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                case DISPOSE_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    this.dispose();
                    reply.writeNoException();
                    return true;
                case RESTART_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    this.restart();
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled above go to Binder's default handling, which serves the
            // framework's reserved codes and reports the rest as not handled.
            return super.onTransact(code, data, reply, flags);
        }
        
        
        /**
         * Used when the service lives in another process: every method turns its call into one
         * synchronous transaction on the remote binder.
         */
        private static final class Proxy implements IPluginService {
            /**
             * The binder of the remote Stub; it is set only in the constructor, and every
             * transaction from this object goes to it.
             */
            private IBinder remote;
            
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return remote;
            }
            
            @Override
            public void addListener(String pluginName, IPluginCallback callback) throws RemoteException {
                // Parcels come from a shared pool, and the finally block returns both even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because the Stub's enforceInterface reads it before any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pluginName);
                    // A null callback is sent as a null binder instead of failing here, so the
                    // service side receives the call with no callback binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes the call two-way: transact blocks until the service's
                    // onTransact has run and filled the reply.
                    remote.transact(ADD_LISTENER_TRANSACTION, data, reply, 0);
                    // readException consumes the success marker written by writeNoException, or
                    // rethrows the exception the service side reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void removeListener(String pluginName, IPluginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pluginName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(REMOVE_LISTENER_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void resumeCleaning() throws RemoteException {
                // Calls without arguments send only the interface token, so the transaction code
                // alone selects the action on the service side.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(RESUME_CLEANING_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(PAUSE_UPDATE_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resumeUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(RESUME_UPDATE_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void startUpdate(String pluginName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The single string is read back with readString in the START_UPDATE case,
                    // right after the token check.
                    data.writeString(pluginName);
                    remote.transact(START_UPDATE_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void syncOnlineParams() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(SYNC_ONLINE_PARAMS_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refreshUrlParams() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(REFRESH_URL_PARAMS_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(START_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void dispose() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(DISPOSE_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(RESTART_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(RemoteTime callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder of the time callback is sent; the service side rebuilds a
                    // RemoteTime from it with RemoteTimeStub.asInterface.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(REGISTER_CALLBACK_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
    
    /**
     * Each of these core calls has its own transaction code, one Proxy method that writes it and
     * one onTransact case that reads it; a new call needs all three.
     */
    public void addListener(String pluginName, IPluginCallback callback) throws RemoteException;
    
    public void removeListener(String pluginName, IPluginCallback callback) throws RemoteException;
    
    public void startUpdate(String pluginName) throws RemoteException;
    
    public void pauseUpdate() throws RemoteException;
    
    public void resumeUpdate() throws RemoteException;
    
    public void resumeCleaning() throws RemoteException;

    public void syncOnlineParams() throws RemoteException;

    public void refreshUrlParams() throws RemoteException;
    
    public void registerCallback(RemoteTime callback) throws RemoteException;

    /**
     * Starts a clean pass, which is followed by the first plug-in update check.
     */
    public void start() throws RemoteException;

    /**
     * Stops the plug-in work (updates, cleaning) of the service; later calls do nothing until
     * restart.
     */
    public void dispose() throws RemoteException;

    /**
     * Drops the current plug-in work and starts it afresh with a clean pass.
     */
    public void restart() throws RemoteException;

    /*
     * Other names under which callers ask for the calls above; each is the same call.
     */
    default void updateUrlParams() throws RemoteException { refreshUrlParams(); }
    /**
     * These default methods run in the caller and add no transaction codes or onTransact cases.
     * Here refreshOnlineParams sends the same REFRESH_URL_PARAMS transaction as refreshUrlParams,
     * so the service cannot tell which name the caller used.
     */
    default void refreshOnlineParams() throws RemoteException { refreshUrlParams(); }
    default void reset() throws RemoteException { syncOnlineParams(); }
    default void setTimeService(RemoteTime time) throws RemoteException { registerCallback(time); }
    /**
     * loadPlugin and reloadPlugin both send START_UPDATE with the given name, so the service
     * receives identical requests from either.
     */
    default void loadPlugin(String pluginName) throws RemoteException { startUpdate(pluginName); }
    default void reloadPlugin(String pluginName) throws RemoteException { startUpdate(pluginName); }
    default void pause() throws RemoteException { pauseUpdate(); }
    default void resume() throws RemoteException { resumeUpdate(); }
    default void suspendPlayer() throws RemoteException { pauseUpdate(); }
    default void resetPlayer() throws RemoteException { resumeUpdate(); }
    default void startPlayback() throws RemoteException { pauseUpdate(); }
    default void stopPlayback() throws RemoteException { resumeUpdate(); }
    
    /**
     * The interface token written by every Proxy call and checked by the Stub; if the two sides
     * hold different strings, every call fails in enforceInterface.
     */
    public static final String DESCRIPTOR = "com.alvilin.pluginservice.IPluginService";
    /**
     * Codes count up from IBinder.FIRST_CALL_TRANSACTION, which is 1, so ADD_LISTENER is 1 and
     * RESTART is 12. Both sides must agree on each number, so a new call needs a new number at the
     * end rather than a renumbering.
     */
    public static final int ADD_LISTENER_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;
    public static final int REMOVE_LISTENER_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int RESUME_CLEANING_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int PAUSE_UPDATE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 3;
    public static final int RESUME_UPDATE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 4;
    public static final int START_UPDATE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 5;
    public static final int SYNC_ONLINE_PARAMS_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 6;
    public static final int REFRESH_URL_PARAMS_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 7;
    public static final int REGISTER_CALLBACK_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 8;
    /**
     * The start, dispose and restart calls take the last three codes, 10 through 12, after the
     * update and callback calls.
     */
    public static final int START_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 9;
    public static final int DISPOSE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 10;
    public static final int RESTART_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 11;
    
}
