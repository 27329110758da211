/*
 * Runs the upgrade check as a bound service and offers it to other processes through
 * IUpgradeService. Each binder call is forwarded to the UpgradeManager obtained in onCreate, or to
 * ApkDownloader for the download state. Client callbacks are wrapped in RemoteUpgradeCallback so
 * the manager can report an upgrade to them as a Bundle. Destroying the service releases the
 * manager and then kills the whole process.
 */
package com.alvilin.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;

import app.time.ApkDownloader;
import app.upgrade.UpgradeManager;
import app.upgrade.model.UpgradeInfo;

import com.alvilin.common.crash.CrashHandler;

import java.util.Map;

public class UpgradeService extends Service {
    /**
     * Set once in onCreate; the binder methods use it without a null check.
     */
    private UpgradeManager controller;
    private final class UpgradeServiceBinder extends com.alvilin.upgrade.IUpgradeService.UpgradeServiceStub {
        @Override
        public final void checkUpdate() throws RemoteException {
            controller.startUpgradeByUser();
        }

        @Override
        public final void registerCallback(UpgradeCallback callback)
                throws RemoteException {
            // A new wrapper is made on every call; its equals and hashCode go by the client's
            // binder, so the wrapper built in unregisterCallback equals the one built here for the
            // same client.
            controller.registerUpgradeCallback(new RemoteUpgradeCallback(callback));
        }

        @Override
        public final boolean isUpdating() throws RemoteException {
            // Reports whether the manager currently holds upgrade info.
            return controller.hasUpgradeInfo();
        }

        @Override
        public final boolean isDownloading() throws RemoteException {
            return ApkDownloader.getInstance().isDownloading();
        }

        @Override
        public final Map<String, String> getUpgradeInfo()
                throws RemoteException {
            return controller.getUpgradeInfoMap();
        }

        @Override
        public final void unregisterCallback(
                UpgradeCallback callback) throws RemoteException {
            controller.unregisterUpgradeCallback(new RemoteUpgradeCallback(callback));
        }

        @Override
        public final void stopService() throws RemoteException {
            // Once the service is destroyed, onDestroy releases the manager and ends the process.
            stopSelf();
        }

        @Override
        public final void cancelUpdate() throws RemoteException {
            // Drops the update work still queued; a download already running goes on to its end.
            controller.release();
        }
    }
    
    /** Hands an upgrade to a bound client as a Bundle of the manager's upgrade-info keys. */
    private static final class RemoteUpgradeCallback implements UpgradeManager.UpgradeCallback {
        private final UpgradeCallback client;

        RemoteUpgradeCallback(UpgradeCallback client) {
            this.client = client;
        }

        @Override
        public void onHasUpgrade(UpgradeInfo info) {
            Bundle bundle = new Bundle();
            // The client reads these keys; the readme text travels under the key upgradeInfo.
            bundle.putString("version", info.version);
            bundle.putString("upgradeInfo", info.readme);
            bundle.putString("md5", info.md5);
            bundle.putString("title", info.title);
            try {
                client.onUpgradeEvent(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean equals(Object o) {
            // Two wrappers are equal when their clients share one binder; hashCode uses the same
            // binder so the two stay consistent.
            return o instanceof RemoteUpgradeCallback && ((RemoteUpgradeCallback) o).client.asBinder() == client.asBinder();
        }

        @Override
        public int hashCode() {
            return client.asBinder().hashCode();
        }
    }

    public IUpgradeService.UpgradeServiceStub binder = new UpgradeServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is registered before the manager is obtained.
        if (controller == null) {
            CrashHandler handler = CrashHandler.getInstance();
            handler.registerHandler();
            controller = UpgradeManager.getInstance(this);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.release();
        // Runs after release, so the manager is released before the process ends.
        Process.killProcess(Process.myPid());
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
