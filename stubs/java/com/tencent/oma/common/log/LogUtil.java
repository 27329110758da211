// Stands in for the OMA common log library of the GUID SDK: its switches, tag, folder, file size
// (KB) and handlers hand on to the OMA log (com.tencent.oma.log.util.Log).
package com.tencent.oma.common.log;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.log.util.LogFilter;

public final class LogUtil {
    public static String tag = "oma";
    public static String logDirectory;
    public static long maxLogFileSize = 1024;

    private LogUtil() {
    }

    public static void setEnabled(boolean enable) {
        Log.setEnabled(enable);
    }

    public static void setLogcatEnabled(boolean enable) {
        Log.setLog2ConsoleEnabled(enable);
    }

    public static void setFileEnabled(boolean enable) {
        Log.setLog2FileEnabled(enable);
    }

    public static void addHandler(LogFilter handler) {
        Log.setGlobalTag(tag);
        Log.setLogDir(logDirectory);
        Log.setMaxRolledFileSize(maxLogFileSize);
        Log.addLogFilter(handler);
    }

    public static void debug(String msg) {
        Log.d(msg);
    }

    public static void info(String msg) {
        Log.i(msg);
    }

    public static void warn(String msg) {
        Log.w(msg);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(msg, tr);
    }
}
