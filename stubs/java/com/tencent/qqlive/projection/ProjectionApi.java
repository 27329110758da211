// Stands in for the projection SDK's client API: connect asks the running projection receiver
// (Projection) to connect to the push platform, through the control broadcast it listens to; the
// log listener receives the SDK's log lines (ProjectionLog).
package com.tencent.qqlive.projection;

import android.content.Context;
import android.content.Intent;

public class ProjectionApi {
    static OnProjectionLogListener logListener;

    public interface OnProjectionLogListener {
        int w(String tag, String msg);

        int v(String tag, String msg);

        int i(String tag, String msg);

        int e(String tag, String msg);

        int d(String tag, String msg);
    }

    public static void connect(Context context) {
        Intent intent = new Intent("android.intent.action.PROJECTION_CONTROL");
        intent.putExtra("control_action", "connect");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void setProjectionLogListener(OnProjectionLogListener listener) {
        logListener = listener;
    }
}
