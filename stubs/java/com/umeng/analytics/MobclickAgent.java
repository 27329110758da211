// Stands in for the Umeng analytics SDK (not served). Events, sessions and error reports are
// written to the log only; no online parameters are fetched, so getConfigParams answers "" (not
// configured) and the online-config listener is never called.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context);
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "kill process");
    }

    public static void onError(Context context) {
    }

    public static void reportError(Context context, Throwable error) {
        Log.e(TAG, "reported error", error);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.d(TAG, "event " + eventId + " " + values);
    }

    public static void onEventBegin(Context context, String eventId) {
        Log.d(TAG, "event begin " + eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        Log.d(TAG, "event end " + eventId);
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
    }

    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
