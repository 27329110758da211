/*
 * Returns the install region: the AppSetting value, or, when that is empty, the "local_region"
 * entry of the "multi_process_list" shared preferences.
 */
package com.alvilin.common.api;

import android.content.Context;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;

public final class RegionHelper {

	/**
	 * 获取安装地区
	 */
    public static String getLocalRegion(Context c) {
    	String localRegion = AppSetting.getLocalRegion(c);
    	if (StringUtil.isEmpty(localRegion)) {
    		localRegion = SystemUtil.getValueFromSharedPreferences(c, "multi_process_list", "local_region");
    	}

		return localRegion;
	}
}
