package com.alvilin.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.alvilin.common.crash.CrashHandler;

import java.util.Map;

/**
 * Bound service exposing UpgradeManager to clients through IUpgradeService. Its process is killed
 * when the service is destroyed.
 */
public class UpgradeService extends Service {
    private UpgradeManager controller;
    private final class UpgradeServiceBinder extends com.alvilin.upgrade.IUpgradeService.UpgradeServiceStub {
        @Override
        public final void checkUpdate() throws RemoteException {
            controller.startUpgradeByUser();
        }

        @Override
        public final void registerCallback(UpgradeCallback callback)
                throws RemoteException {
            controller.registerCallback(callback);
        }

        @Override
        public final boolean isUpdating() throws RemoteException {
            return controller.isDownloading();
        }

        @Override
        public final boolean isDownloading() throws RemoteException {
            return controller.isUpgradeAvailable();
        }

        @Override
        public final Map<String, String> getUpgradeInfo()
                throws RemoteException {
            return controller.getUpgradeInfoMap();
        }

        @Override
        public final void unregisterCallback(
                UpgradeCallback callback) throws RemoteException {
            controller.notifyUpgradeInfo(callback);
        }

        @Override
        public final void stopService() throws RemoteException {
            // stopSelf does not end the service while a client is still bound.
            stopSelf();
        }

        @Override
        public final void cancelUpdate() throws RemoteException {
            controller.scheduleCheck();
        }
    }
    
    public IUpgradeService.UpgradeServiceStub binder = new UpgradeServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is installed and the manager built only once per service instance.
        if (controller == null) {
            CrashHandler handler = CrashHandler.getInstance();
            handler.init(this);
            controller = new UpgradeManager(this);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.release();
        // This kills everything running in this process, so release has to come before it.
        Process.killProcess(Process.myPid());
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
