/*
 * Builds the directory path strings used for caches, updates, logcat dumps, daily logs, crash
 * logs, screen captures and per-process xlog files. Most paths start from getCacheRootDir, which
 * prefers external storage when it is mounted. The daily, crash and screencap paths start instead
 * from DailyLogUtils.getLogZipPath, which also creates that directory. Apart from that call, the
 * methods only compose strings and create no directories.
 */
package com.tencent.ktsdk.common.log;

import shared.util.text.helper.LogHelper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public final class AppFilePaths {

    /**
     * Folder name appended to the chosen storage root by getCacheRootDir.
     */
    public static final String CacheFolderName = "KTCPUnisdk";

    /**
     * Double-brace initialisation fills an anonymous ArrayList subclass; final fixes only the
     * reference, so the list itself can still be changed.
     */
    public static final ArrayList<APPCacheType> ClearCacheConfig = new ArrayList<APPCacheType>() {{
        add(APPCacheType.CGI);
        add(APPCacheType.IMAGES);
    }};

    /**
     * Maps a cache type to a subfolder of cacheRoot. Types without a case fall to "image", the
     * same as IMAGES. Example: CGI under "/x" gives "/x/data".
     */
    public static final String getCacheDirByType(String cacheRoot, APPCacheType cacheType) {
        String cache_path = "";
        switch (cacheType) {
            case IMAGES:
                cache_path = cacheRoot + File.separator + "image";
                break;
            case CGI:
                cache_path = cacheRoot + File.separator + "data";
                break;
            case SEARCH:
                cache_path = cacheRoot + File.separator + "search";
                break;
            case PLAY_HISTORY:
                cache_path = cacheRoot + File.separator + "playhistory";
                break;
            case SPLASH:
                cache_path = cacheRoot + File.separator + "splash";
                break;
            default:
                cache_path = cacheRoot + File.separator + "image";
                break;
        }

        return cache_path;
    }

    /**
     * Lives under the "cache" subfolder and, unlike the other getters, ends with a separator.
     */
    public static final String getUpdateDir(Context context) {
        return getCacheRootDir(context, true) + File.separator + "update" + File.separator;
    }

    public static final String getLogDir(Context context) {
        return "";
    }

    /**
     * Uses external storage when its state is "mounted", otherwise the app's internal cache
     * directory. The logged path is the root before "cache" is added. Example: isCache true with
     * external storage gives <external>/KTCPUnisdk/cache.
     */
    public static final String getCacheRootDir(Context context, boolean isCache) {
        String cacheRoot = null;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            cacheRoot = Environment.getExternalStorageDirectory() + File.separator
                    + CacheFolderName;
        } else {
            cacheRoot = context.getCacheDir().getAbsolutePath() + File.separator + CacheFolderName;
        }
        LogHelper.logConcat("cachePath:", cacheRoot, "AppFilePaths");
        if (isCache) {
            cacheRoot = cacheRoot + File.separator + "cache";
        }

        return cacheRoot;
    }

    public static final String getLogcatDir(Context context) {
        // Placed under the root without the "cache" subfolder.
        return getCacheRootDir(context, false) + File.separator + "logcat";
    }

    public static final String getDailyLogDir(Context context) {
        // getLogZipPath creates its directory as a side effect; this subfolder itself is not
        // created here.
        return DailyLogUtils.getLogZipPath(context) + File.separator + "dailylog";
    }

    public static final String getDailyLogZipDir(Context context) {
        return getCacheRootDir(context, false) + File.separator + "dailylogZip";
    }

    public static final String getCrashLogDir(Context context) {
        return DailyLogUtils.getLogZipPath(context) + File.separator + "crashlog";
    }

    public static final String getSearchCacheDir(String cacheRoot) {
        return cacheRoot + File.separator + "search";
    }

    public static final String getSplashCacheDir(String cacheRoot) {
        return cacheRoot + File.separator + "splash";
    }

    public static final String getScreenCapDir(Context context) {
        return DailyLogUtils.getLogZipPath(context) + File.separator + "screencap";
    }

    /**
     * Returns an empty string when the files directory is null, missing, unreadable or unwritable,
     * so callers must handle "".
     */
    public static String getProcessLogCachePath(String application, Context context) {
        String path;
        File filesDir = context.getFilesDir();
        if (filesDir == null || !filesDir.exists() || !filesDir.canRead() || !filesDir.canWrite()) {
            return "";
        }
        path = filesDir.getAbsolutePath() + File.separator + "xlog";
        if (!TextUtils.isEmpty(application)) {
            // Colons become underscores for the folder name. Example: "app:push" gives
            // <files>/xlog/app_push.
            application = application.replaceAll(":", "_");
            path = path + File.separator + application;
        }
        return path;
    }
}
