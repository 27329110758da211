package com.alvilin.launcher.model;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Tells an app-group tile which of its packages (the tile's comma-separated "pkgs") are installed.
 */
public final class AppsDataManager {

    public interface AppsDataListener {
        void onAttached();

        void onUpdateAllApps(String pkgsId, ArrayList<AppsDataItem> allApps);

        void onUpdateApps(String pkgsId, ArrayList<AppsDataItem> removeApps, ArrayList<AppsDataItem> newApps);

        void onDetached();
    }

    private static AppsDataManager instance;
    private final PackageManager packageManager;

    private AppsDataManager(Context context) {
        packageManager = context.getApplicationContext().getPackageManager();
    }

    public static synchronized AppsDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppsDataManager(context);
        }
        return instance;
    }

    public void registerListener(String pkgsId, AppsDataListener listener) {
        listener.onAttached();
        listener.onUpdateAllApps(pkgsId, installedApps(pkgsId));
    }

    public void unregisterListener(String pkgsId, AppsDataListener listener) {
        listener.onDetached();
    }

    private ArrayList<AppsDataItem> installedApps(String pkgsId) {
        ArrayList<AppsDataItem> apps = new ArrayList<AppsDataItem>();
        if (pkgsId != null) {
            for (String pkg : pkgsId.split(",")) {
                pkg = pkg.trim();
                if (!pkg.isEmpty() && packageManager.getLaunchIntentForPackage(pkg) != null) {
                    apps.add(new AppsDataItem(pkg));
                }
            }
        }
        return apps;
    }
}
