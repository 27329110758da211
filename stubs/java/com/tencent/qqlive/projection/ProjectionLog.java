// Stands in for the projection SDK's log: hands each line to the listener set through
// ProjectionApi, else to logcat.
package com.tencent.qqlive.projection;

import android.util.Log;

public class ProjectionLog {
    public static void d(String tag, String msg) {
        if (ProjectionApi.logListener != null) {
            ProjectionApi.logListener.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (ProjectionApi.logListener != null) {
            ProjectionApi.logListener.i(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ProjectionApi.logListener != null) {
            ProjectionApi.logListener.e(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
