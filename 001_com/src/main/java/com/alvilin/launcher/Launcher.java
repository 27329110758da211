/*
 * Application class that records process, package, version and screen facts in static fields at
 * startup. Only in the main process does it also start image loading, the remote cache and the
 * backend service. The same class runs in every process of the app, so the process name found by
 * pid decides which branch runs; other processes get only the static info. onTerminate undoes the
 * main-process setup in matching order.
 */
package com.alvilin.launcher;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alvilin.backend.BackendService;
import com.alvilin.base.util.Logger;
import com.alvilin.launcher.util.image.ImageLoader;
import com.alvilin.launcher.util.image.ImageManager;
import com.alvilin.remote.cache.RemoteCache;

import java.util.List;

public class Launcher extends com.alvilin.common.application.AlvilinApplication {

    /**
     * Null until initAppInfo finds this process's pid, and stays null if no running process
     * matches.
     */
    public static String processName;
    public static String versionCode;
    public static String versionName;
    public static String packageKey;
    public static boolean isBeta = false;
    /**
     * The -1 sentinel lets initAppInfo read the display metrics only once per process.
     */
    public static float density = -1;
    public static float screenHeight = -1;
    public static float screenWidth = -1;

    @Override
    public void onCreate() {
        Logger.log("MetroLauncher", "********************* onCreate: " + this);
        super.onCreate();
        initAppInfo();
        if (isMainProcess()) {
            ImageManager.start();
            ImageLoader.init(this);
            ImageLoader.getInstance(this);
            // Both loader instances are created eagerly here so onTerminate can shut each one
            // down.
            ImageLoader.getSecondaryInstance(this);
            RemoteCache.init(getCacheDir());
            startService(new Intent(this, BackendService.class));
        }
    }

    @Override
    public void onTerminate() {
        Logger.log("MetroLauncher", "********************* onTerminate: " + this);
        super.onTerminate();
        if (isMainProcess()) {
            ImageManager.stop();
            ImageLoader.getInstance(this).shutdown();
            ImageLoader.getSecondaryInstance(this).shutdown();
            RemoteCache.release();
            stopService(new Intent(this, BackendService.class));
        }
    }

    private void initAppInfo() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            String name = null;
            // Scans the running processes for this pid to get the process name that the process
            // checks below compare against.
            for (RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    name = process.processName;
                    break;
                }
            }
            processName = name;
            // Dots become underscores, e.g. "com.alvilin.livevideo" gives "com_alvilin_livevideo".
            packageKey = info.packageName.replace(".", "_");
            versionCode = String.valueOf(info.versionCode);
            versionName = info.versionName;
            // A versionName such as "2.0beta1" makes isBeta true; the match is case-sensitive.
            isBeta = versionName.contains("beta");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (density < 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            density = displaymetrics.density;
            screenHeight = displaymetrics.heightPixels;
            // Heights from 672 to 720 inclusive are stored as 720, e.g. 700 becomes 720 while 671
            // stays 671.
            if (screenHeight >= 672 && screenHeight <= 720) {
                screenHeight = 720;
            }
            screenWidth = displaymetrics.widthPixels;
        }
    }

    private static boolean isMainProcess() {
        // Compares against the fixed main-process name; false while processName is null.
        return "com.alvilin.livevideo".equals(processName);
    }

    public static final boolean isBackendProcess() {
        return "launcher.backend".equals(processName);
    }

    public static final boolean isLiveTvProcess() {
        return "live.tv".equals(processName);
    }
}
