/*
 * Writes Android log lines with a download.jar prefix and silently skips null messages.
 */
package com.b.a.util;

import android.util.Log;

/** 日志类 */
public final class DownloadLog {
    private static boolean enabled = true;

    /** 输出error级别日志 */
    public static void logError(final String tag, final String msg) {
        if (msg != null) {
            // Error lines also record the calling thread through Thread.toString, which gives its
            // name, priority and group.
            final String threadLog = "[ Thread :name = " + Thread.currentThread() + " ]";
            Log.e(tag, "[download.jar] : " + threadLog + "=== > " + msg);
        }
    }

    /** 输出info级别日志 */
    public static void logInfo(final String tag, final String msg) {
        if (msg != null) {
            Log.i(tag, "[download.jar] : " + msg);
        }
    }
}
