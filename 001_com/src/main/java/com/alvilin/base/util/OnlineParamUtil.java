/*
 * Reads online configuration values through MobclickAgent, returning the caller's default when the
 * lookup throws or gives nothing usable.
 */
package com.alvilin.base.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class OnlineParamUtil {

	
	public static String getUmengConfigParams(Context context, final String key, final String defaultValue) {
		String value = null;
		try {
			value = MobclickAgent.getConfigParams(context, key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// "".endsWith(value) is true only for an empty value, so null and "" both yield the
		// default.
		if (value == null || "".endsWith(value)) {
			return defaultValue;
		} else {
			return value;
		}
	}
	
	public static int getUmengConfigParams(Context context, final String key, final int defaultValue) {
		int value = defaultValue;
		try {
			String str = MobclickAgent.getConfigParams(context, key);
			// A null or non-numeric string makes parseInt throw, so "abc" returns defaultValue.
			value = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	
}
