// Stands in for the APM SDK's utilities (not in the tree): a device state written as
// "memory,cpu", and the application context.
package com.networkbench.agent.impl.util;

import android.app.Application;
import android.content.Context;

public final class Util {

    public static String format(long[] state) {
        StringBuilder text = new StringBuilder();
        for (long value : state) {
            text.append(text.length() == 0 ? "" : ",").append(value);
        }
        return text.toString();
    }

    /** The application, as the platform names it. */
    public static Context getContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
