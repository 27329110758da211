/*
 * Reads and writes two strings, a background and an upgrade info text, in the private
 * SharedPreferences file upgrade_pref. Each getter returns an empty string when the key is unset
 * or the read throws, and each setter prints and swallows any exception.
 */
package com.alvilin.upgrade.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存升级相关配置的 SharedPreferences
 * 
 */
public final class UpgradePrefs {
	private static synchronized SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("upgrade_pref", Context.MODE_PRIVATE);
	}
	
	public static void saveBackground(Context context, String background) {
		try {
			// commit writes synchronously on the calling thread before returning.
			getPreferences(context).
					edit().putString("upgrade_background", background).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getBackground(Context context) {
		// Starting as empty means a read that throws still returns empty text rather than null.
		String background = "";
		try {
			background = getPreferences(context).getString("upgrade_background", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return background;
	}
	
	public static void saveUpgradeInfo(Context context, String upgradeInfo) {
		try {
			getPreferences(context).edit().putString("upgrade_info", upgradeInfo).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getUpgradeInfo(Context context) {
		String upgradeInfo = "";
		try {
			upgradeInfo = getPreferences(context).getString("upgrade_info", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return upgradeInfo;
	}
	
}
