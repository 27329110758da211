/*
 * Captures facts about the running app once, in init, from the package manager and resources: the
 * context, process name, package name with dots turned to underscores, version, signatures and
 * screen size. Other code reads them through static fields and getters, which hold null or 0 until
 * init has succeeded. The process checks compare the recorded process name with four fixed names,
 * so all of them are false before init.
 */
package com.alvilin.base.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;

import java.io.File;

public class ApplicationInfo {
    private static final String MAIN_PROCESS = "com.alvilin.livevideo";
    private static final String BACKEND_PROCESS = "com.alvilin.livevideo:backend";
    private static final String PLUGIN_PROCESS = "com.alvilin.livevideo:plugin";
    private static final String LIVETV_PROCESS = "com.alvilin.livevideo:livetv";

    @SuppressLint("StaticFieldLeak")
    public static Context sContext = null;
    public static String sPackageName;
    private static String sProcessName;
    private static String sVersionCode;
    private static String sVersionName;
    public static int sVersionCodeInt;
    public static Signature[] sSignatures;
    public static int sWidthPixels;
    public static int sHeightPixels;

    public static boolean DEBUG = false;

    public static void init(Context context) {
        // Guarded by sContext, so only the first successful call records anything. sContext is set
        // only after getPackageInfo returns, so if that call throws, the next init tries again. A
        // throw after that point leaves sContext set and the remaining fields unset for good.
        if (sContext == null) {

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                sContext = context;
                if (packageInfo != null) {
                    sProcessName = SystemUtil.getProcessName(context);
                    // Dots become underscores, e.g. "com.alvilin.livevideo" becomes
                    // "com_alvilin_livevideo".
                    sPackageName = replaceDot(packageInfo.packageName);
                    sVersionCode = String.valueOf(packageInfo.versionCode);
                    sVersionCodeInt = packageInfo.versionCode;
                    sVersionName = packageInfo.versionName;
                    sSignatures = packageInfo.signatures;
                }
                // DEBUG becomes true when an entry named "Debug" exists at the external storage
                // root, and nothing here sets it back to false.
                File debugFile = new File(Environment.getExternalStorageDirectory(), "Debug");
                if (debugFile.exists()) {
                    DEBUG = true;
                }
                // The screen size is a snapshot taken at init and is not refreshed later.
                sWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
                sHeightPixels = context.getResources().getDisplayMetrics().heightPixels;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getProcessName() {
        return sProcessName;
    }

    public static String getVersionCode() {
        return sVersionCode;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static int getsVersionCodeInt() {
        return sVersionCodeInt;
    }

    public static boolean isDebugMode() {
        return DEBUG;
    }

    public static boolean isMainProcess() {
        return MAIN_PROCESS.equals(sProcessName);
    }

    public static boolean isBackendProcess() {
        return BACKEND_PROCESS.equals(sProcessName);
    }

    public static boolean isPluginProcess() {
        return PLUGIN_PROCESS.equals(sProcessName);
    }

    public static boolean isLiveTvProcess() {
        return LIVETV_PROCESS.equals(sProcessName);
    }

    /** The same as init, under the name the launcher application calls. */
    public static void readAppParams(Context context) {
        init(context);
    }

    private static String replaceDot(String value) {
        // Null or empty input is returned as is.
        if (!StringUtil.isEmpty(value)) {
            return value.replace(".", "_");
        }
        return value;
    }
}
