/*
 * Keeps two strings, the upgrade info and a background path, in a private SharedPreferences file
 * and reads them back. Every accessor catches exceptions and prints the stack trace, so reads fall
 * back to an empty string and failed writes are dropped.
 */
package app.upgrade.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 更新sp
 */
public final class UpgradePrefs {

    /**
     * The lock covers only this lookup of the named file, not the edits or reads that follow it.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("upgrade_pref", Context.MODE_PRIVATE);
    }

    public static void saveInfo(Context context, String info) {
        try {
            // apply() updates memory at once and writes to disk in the background, so disk errors
            // never reach this catch.
            getPrefs(context).edit().putString("upgrade_info", info).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getInfo(Context context) {
        try {
            return getPrefs(context).getString("upgrade_info", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveBackground(Context context, String path) {
        try {
            getPrefs(context).edit().putString("upgrade_background", path).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getBackground(Context context) {
        try {
            return getPrefs(context).getString("upgrade_background", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
