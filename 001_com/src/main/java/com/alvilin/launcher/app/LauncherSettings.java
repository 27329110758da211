/*
 * Static helpers for launcher flags kept in three stores: a private preferences file, the default
 * shared preferences and the system-wide Settings.System table; only the two channel methods share
 * a key.
 */
package com.alvilin.launcher.app;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

public final class LauncherSettings {

    public static final void resetFirstSignIn(final Context context) {
        // The write runs on a new thread so the caller never waits on disk, and any failure is
        // only printed.
        new Thread() {

            @Override
            public final void run() {
                try {
                    context.getSharedPreferences("first_sign_app_pref", 0).edit().putBoolean("key_first_sign_in", false).commit();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    public static final String getLastChannelId(Context context) {
        // Returns null when the key has never been written.
        return Settings.System.getString(context.getContentResolver(), "last_channel_id");
    }
    
    public static final void setLastChannelId(Context context, String channelId) {
        // The system can refuse writes to its settings table, for example without the permission
        // to write them, so such failures are printed and ignored.
        try {
            Settings.System.putString(context.getContentResolver(), "last_channel_id", channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final boolean isPluginSoUpdated(Context context) {
		// A missing value defaults to 0, so this reads false until something stores 1.
		return Settings.System.getInt(context.getContentResolver(),
				"plugin_so_file_update", 0) == 1;
	}

    public static final int getPushMessageRecordTimes(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("push_message_record_times", 0);
    }
}
