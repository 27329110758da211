package com.alvilin.launcher.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.launcher.appdownload.AppBindUtil;

/**
 * App tiles of the launcher: start, bind, unbind and watch the apps they stand for. Sessions are
 * reported through AppBindUtil.
 */
public final class AppUtil {

    /** True from startApp until the session is ended by checkAlive(true) or killApp. */
    private static volatile boolean sSessionOpen;

    private AppUtil() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || StringUtil.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Fetches the app with this item id, as the app tiles do when it is not installed. */
    public static void openMarket(Context context, String id) {
        AppBindUtil.startDownload(context, id);
    }

    /** Starts the package's launch activity and opens a session for it. */
    public static void startApp(String appName, String packageName, int x, int y) {
        Context context = ApplicationInfo.getContext();
        if (context == null || StringUtil.isEmpty(packageName)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AppBindUtil.startSession(appName, packageName, x, y);
        sSessionOpen = true;
    }

    /** Hands the app's info to the backend, which drops the binding. */
    public static void removeAppInfo(AppItemInfo info) {
        AppBindUtil.enqueueDownload(info);
    }

    public static void unbindApp(String appName, String packageName, int x, int y) {
        AppBindUtil.reportUnbind(appName, packageName, x, y);
    }

    /**
     * True while a session opened by startApp is still open. With end true the session is closed
     * (and reported) first.
     */
    public static boolean checkAlive(boolean end) {
        if (end && sSessionOpen) {
            AppBindUtil.endSession();
            sSessionOpen = false;
        }
        return sSessionOpen;
    }

    /** Ends the app's session and kills its background processes. */
    public static void killApp(String packageName) {
        if (sSessionOpen) {
            AppBindUtil.endSession();
            sSessionOpen = false;
        }
        Context context = ApplicationInfo.getContext();
        if (context != null && StringUtil.isNotEmpty(packageName)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.killBackgroundProcesses(packageName);
            }
        }
    }
}
