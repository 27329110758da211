// Stands in for the Tencent ad SDK's log collector, which SLog hands every entry to (priority as in
// android.util.Log). The app keeps no ad log file, so entries go to logcat at debug level.
package com.tencent.tad.core.logger;

import android.util.Log;

public class AdLogger {
    public static void log(int priority, String tag, String msg, Throwable tr, Object extra) {
        if (Log.isLoggable("TENCENT_AD_LOG", Log.DEBUG)) {
            Log.d("TENCENT_AD_LOG", priority + " " + tag + ": " + msg + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)));
        }
    }
}
