/*
 * Saves and reads the upgrade background and upgrade info strings in a private shared-preferences
 * file. Each accessor logs and swallows any exception instead of passing it to the caller.
 */
package com.alvilin.upgrade.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpgradePrefs {
    
    /**
     * 得到升级用的Preferences对象<BR/>
     * 
     */
    private synchronized static SharedPreferences getPrefs(Context context) {
        // Because the method is static and synchronized, lookups are serialized on the class lock.
        return context.getSharedPreferences("upgrade_pref", Context.MODE_PRIVATE);
    }
    
    /**
     * 保存升级背景
     */
    public static void saveBackground(Context context, String background) {
        try {
            // commit writes synchronously and its boolean result is ignored, so a failed save is
            // silent.
            getPrefs(context).edit().putString("upgrade_background", background).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取升级背景，出错时返回空字符串
     */
    public static String getBackground(Context context) {
        try {
            return getPrefs(context).getString("upgrade_background", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 保存升级信息
     */
    public static void saveUpgradeInfo(Context context, String upgradeInfo) {
        try {
            // Same pattern as saveBackground: a failed commit is not reported to the caller.
            getPrefs(context).edit().putString("upgrade_info", upgradeInfo).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取保存的升级信息，出错时返回空字符串
     */
    public static String getUpgradeInfo(Context context) {
        try {
            // A missing key yields the same empty default as a thrown exception, so callers cannot
            // tell the two apart.
            return getPrefs(context).getString("upgrade_info", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
