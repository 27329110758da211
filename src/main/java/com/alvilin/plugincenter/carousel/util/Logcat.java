package com.alvilin.plugincenter.carousel.util;

import android.util.Log;

/**
 * Log output of the carousel plug-in.
 */
public class Logcat {
    private static final String TAG = "Carousel";

    public static void logcat(String msg) {
        Log.d(TAG, msg);
    }

    public static void logcat(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * For faults worth keeping in the log: written as a warning.
     */
    public static void writeLogcat(String msg) {
        Log.w(TAG, msg);
    }
}
