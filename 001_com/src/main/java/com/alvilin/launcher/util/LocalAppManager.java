package com.alvilin.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alvilin.backend.IBackendService;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.launcher.appdownload.AppBindUtil;
import com.alvilin.livevideo.R;

/**
 * The installed apps the home screen shows as local-app tiles. Keeps the application context
 * from init and works through AppBindUtil (installed list, bind reports) and the backend
 * (stored app tiles).
 */
public final class LocalAppManager {

    private static Context sContext;

    private LocalAppManager() {
    }

    /** Only the application context is kept; the first non-null caller sets it. */
    public static void init(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /** Rebuilds the installed-app list; does nothing before init. */
    public static void refreshApps() {
        if (sContext != null) {
            AppBindUtil.loadInstalledApps(sContext);
        }
    }

    /** Apps may have come or gone while the screen was away. */
    public static void checkApps() {
        refreshApps();
    }

    public static void onAppInstalled(String packageName) {
        refreshApps();
    }

    public static void onAppRemoved(String packageName) {
        refreshApps();
    }

    /** Drops the app's tile from the backend's stored apps. */
    public static void removeAppItem(AppItemInfo appItemInfo) {
        IBackendService backend = AlvilinApplication.getBackend();
        if (backend != null && appItemInfo != null) {
            try {
                backend.removeApp(appItemInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Reports the new tile's page and position with the bind event. */
    public static void onAppBound(String appName, String packageName, int pageIndex, int position) {
        AppBindUtil.reportBind(appName, packageName, pageIndex, position);
    }

    public static void showBoundTip(Activity activity, String appId) {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.app_bound_tip, Toast.LENGTH_SHORT).show();
        }
    }
}
