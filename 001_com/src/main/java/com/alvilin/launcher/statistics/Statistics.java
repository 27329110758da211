package com.alvilin.launcher.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Result statistics of a screen: attach names the screen whose context reports, recordResult
 * sends one success or failure of a named request. Written from its callers.
 */
public final class Statistics {

    private static Context context;

    private Statistics() {
    }

    public static void attach(Context screen) {
        context = screen.getApplicationContext();
    }

    public static void detach() {
        context = null;
    }

    public static void recordResult(String name, boolean success) {
        Context c = context;
        if (c != null) {
            MobclickAgent.onEvent(c, name, success ? "success" : "failure");
        }
    }
}
