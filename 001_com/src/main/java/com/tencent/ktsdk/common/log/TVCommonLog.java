/*
 * Wraps the xlog logger with a level filter and a switch to Android's Log. Nothing is written
 * until initLog opens the file appender once. Each level method checks the level first and then
 * logClose: when closed, the text goes to android.util.Log and NOT_SUPPORT is returned. Otherwise
 * it goes to XLogger and 0 is returned. Level, release flag and init state are static and shared
 * by all callers.
 */
package com.tencent.ktsdk.common.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.xlog.XLogger;
import com.tencent.mars.xlog.Xlog;

@SuppressWarnings("unused")
public class TVCommonLog {

    public static final String GLOABLE_TAG = "TVCommonLog";
    /**
     * 1024 × 1280 = 1,310,720 bytes.
     */
    public static final int fileDebugMaxSize = 1024 * 1280;
    public static final int fileCount = 6;

    /**
     * 1024 × 100 = 102,400 bytes.
     */
    public static final int fileReleaseMaxSizeForOther = 1024 * 100;
    public static final int releasefileCount = 6;
    public static final int fileReleaseMaxSizeForMain = 1024 * 1280;
    private static boolean logClose = false;

    public static final int NOT_SUPPORT = -1;

    /**
     * Minimum level that passes isLogEnable. initLog sets it to 1 in debug and 2 in release.
     */
    private static int sLogLevel = 2;

    private static boolean m_release = false;
    private static boolean isLogInitialize = false;

    private TVCommonLog() {
    }

    public static void appenderClose() {
        XLogger.appenderClose();
    }

    public static void appenderFlush(boolean sync) {
        if (isLogInitialize) {
            XLogger.appenderFlush(sync);
        }
    }

    // levels follow the xlog scale: 0 verbose, 1 debug, 2 info, 3 warning, 4 error
    public static int d(String subTag, String content) {
        if (!isLogEnable(1)) {
            return NOT_SUPPORT;
        }

        if (logClose) {
            Log.d(subTag, content);
            return NOT_SUPPORT;
        }
        XLogger.d(subTag, content, null);
        return 0;
    }

    public static int e(String subTag, String content) {
        if (!isLogEnable(4)) {
            return NOT_SUPPORT;
        }

        if (logClose) {
            Log.e(subTag, content);
            return NOT_SUPPORT;
        }
        XLogger.e(subTag, content, null);
        return 0;
    }

    /**
     * The overloads turn the throwable into its stack trace text, so they pass the same
     * error-level check.
     */
    public static int e(String subTag, Throwable e) {
        return e(subTag, Log.getStackTraceString(e));
    }

    public static int e(String subTag, String content, Throwable e) {
        return e(subTag, content + "\n" + Log.getStackTraceString(e));
    }

    public static String getTag() {
        return GLOABLE_TAG;
    }

    public static int i(String subTag, String content) {
        if (!isLogEnable(2)) {
            return NOT_SUPPORT;
        }

        if (logClose) {
            Log.i(subTag, content);
            return NOT_SUPPORT;
        }
        XLogger.i(subTag, content, null);
        return 0;
    }

    /**
     * Runs only once. An empty path returns before any state changes, so a later call can still
     * initialise. In debug mode the appender opens at level 1 and debug lines pass; in release
     * mode it opens at level 2 and they are dropped.
     */
    public static void initLog(Context context, String sdcardPath, String appName, String id, boolean debugOpen, int maxSize, int fileCount) {

        if (isLogInitialize) {
            Log.d(GLOABLE_TAG, "initLog isLogInitialize=true");
            return;
        }

        if (TextUtils.isEmpty(sdcardPath)) {
            Log.d(GLOABLE_TAG, "path is empty");
            return;
        }

        m_release = !debugOpen;

        Log.d(GLOABLE_TAG, "initLog. path = " + sdcardPath + ",isDebug=" + debugOpen);

        if (!m_release) {
            sLogLevel = 1;
            Xlog.appenderOpenProxy(sLogLevel, 0, true, appName, sdcardPath, "log", maxSize, fileCount);
        } else {
            sLogLevel = 2;
            Xlog.appenderOpenProxy(sLogLevel, 0, false, appName, sdcardPath, "log", maxSize, fileCount);
        }

        XLogger.setLogImp(new Xlog());
        isLogInitialize = true;

        // Any sender of this broadcast action triggers a synchronous flush of the appender.
        IntentFilter filter = new IntentFilter("com.ktcp.video.TVCommonLog.flushlog");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                i(GLOABLE_TAG, "flushlog Receiver.");
                appenderFlush(true);
            }
        }, filter);
    }

    public static boolean isDebug() {
        return !m_release;
    }

    public static boolean isInit() {
        return isLogInitialize;
    }


    /**
     * Returns false before initLog, whatever the level. Example: with sLogLevel 2, i (2) passes
     * and d (1) is dropped.
     */
    private static boolean isLogEnable(int level) {
        if (!isLogInitialize) {
            return false;
        }

        if (sLogLevel <= level) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing before initLog, yet still returns 0.
     */
    public static int setLevel(int level) {
        if (isLogInitialize) {
            sLogLevel = level;
            XLogger.setLevel(level, true);
        }
        return 0;
    }

    public static void setLogClose(boolean isClose) {
        logClose = isClose;
        // Logged after the switch is set, so the line itself follows the new routing.
        i(GLOABLE_TAG, "setLogClose, isClose: " + isClose);
    }

    public static void setRelease(boolean b) {
        m_release = b;
    }


    public static int stopLog() {
        return NOT_SUPPORT;
    }

    public static int v(String subTag, String content) {
        if (!isLogEnable(0)) {
            return NOT_SUPPORT;
        }

        if (logClose) {
            Log.v(subTag, content);
            return NOT_SUPPORT;
        }
        XLogger.v(subTag, content, null);
        return 0;
    }

    public static int w(String subTag, String content) {
        if (!isLogEnable(3)) {
            return NOT_SUPPORT;
        }

        if (logClose) {
            Log.w(subTag, content);
            return NOT_SUPPORT;
        }
        XLogger.w(subTag, content, null);
        return 0;
    }
}
