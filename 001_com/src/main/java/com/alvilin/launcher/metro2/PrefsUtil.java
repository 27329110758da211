/*
 * Small static readers and writers for launcher settings, some kept in private SharedPreferences
 * files and some in the system-wide Settings.System table. Each call opens its preference file by
 * name, so the class holds no state.
 */
package com.alvilin.launcher.metro2;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public final class PrefsUtil {
    
    public static boolean isFirstSignIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tog_pref", Context.MODE_PRIVATE);
        // An unset flag reads as true, so a fresh install counts as a first sign-in.
        return (prefs != null) && prefs.getBoolean("tog_first_sign_in", true);
    }

    public static String getDeviceId(Context context) {
        // Returns an empty string when nothing has been stored.
        return context.getSharedPreferences("tog_pref", Context.MODE_PRIVATE)
                .getString("tog_device_id", "");
    }

    public static String getAccessKey(Context context) {
        return context.getSharedPreferences("tog_pref", Context.MODE_PRIVATE)
                .getString("tog_access_key", "");
    }

    public static void saveScore(Context context, int score) {
        SharedPreferences prefs = context.getSharedPreferences("tog_pref", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, so this returns before the value is persisted.
        prefs.edit().putInt("tog_score", score).apply();
    }

    public static void resetFirstSignIn(final Context context) {
        // Uses commit on a new thread, so the blocking write stays off the caller's thread; errors
        // there are only logged.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    SharedPreferences prefs = context.getSharedPreferences("first_sign_app_pref", Context.MODE_PRIVATE);
                    prefs.edit().putBoolean("key_first_sign_in", false).commit();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    public static String getLastChannelId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                "last_channel_id");
    }

    public static void saveLastChannelId(Context context, String id) {
        // The platform can refuse writes to Settings.System; such failures are logged and the
        // value is not saved.
        try {
            Settings.System.putString(context.getContentResolver(),
                    "last_channel_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPluginUpdateNeeded(Context context) {
        // Only a stored value of exactly 1 means an update is needed; a missing entry reads as 0.
        int updateFlag = Settings.System.getInt(context.getContentResolver(),
                "plugin_so_file_update", 0);
        return (updateFlag == 1);
    }
}
