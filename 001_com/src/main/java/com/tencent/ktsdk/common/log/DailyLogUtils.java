/*
 * Resolves and creates the SDK's log directories under a writable storage root. getRootDir picks
 * external storage if it is mounted and writable, else the app's files directory. As a side effect
 * it sets LOG_SUFFIX from the package name. The path getters call getRootDir before reading
 * LOG_SUFFIX, then create the directory if absent.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DailyLogUtils {

    private static final String TAG = "DailyLogUtil";
    private static final String UniSDK = "UniSDK";

    public static String getCrashLogPath(Context context) {
        // getLogPath both builds and creates the parent, so crashlog sits inside an existing
        // folder.
        String ret = getLogPath(context) + "/crashlog";
        File dir = new File(ret);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Log.i(TAG, "getCrashLogPath, path=" + ret);
        return ret;
    }

    public static String getDailyLogPath(Context context) {
        String ret = getLogPath(context) + "/dailylog";
        File dir = new File(ret);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return ret;
    }

    public static String getLogPath(Context context) {
        // Java evaluates the concatenation left to right, so getRootDir runs and sets LOG_SUFFIX
        // before the suffix is read. Example: package "a.b.c" gives
        // <root>/vrom/dailylog/UniSDK_abc.
        String ret = getRootDir(context) + "/vrom/dailylog" + File.separator + UniSDK
                + LOG_SUFFIX;
        File dir = new File(ret);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return ret;
    }


    public static String getLogZipPath(Context context) {
        // Builds the same directory as getLogPath, but also logs it.
        String ret = getRootDir(context) + "/vrom/dailylog" + File.separator + UniSDK
                + LOG_SUFFIX;
        File dir = new File(ret);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Log.i(TAG, "getLogZipPath, path=" + ret);
        return ret;
    }

    /**
     * Empty until the first getRootDir call; shared by every caller.
     */
    private static String LOG_SUFFIX = "";

    public static String getRootDir(Context context) {
        File base = context.getFilesDir();
        try {
            // Storage state or directory checks that throw are printed, and the files directory is
            // kept.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File dir = Environment.getExternalStorageDirectory();
                if (dir.canWrite()) {
                    base = dir;
                }
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Dots are removed and the result is lower-cased before being stored as the suffix.
        String packageName = context.getPackageName().replace(".", "");
        LOG_SUFFIX = "_" + packageName.toLowerCase();
        return base.getAbsolutePath();
    }

}
