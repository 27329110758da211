// Stands in for the VIP SDK's log: writes to logcat while logging is enabled.
package com.tencent.ktcp.vipsdk;

import android.util.Log;

class AppLog {
    private static boolean enabled = true;

    static void setLogEnabled(boolean logEnabled) {
        enabled = logEnabled;
    }

    static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
