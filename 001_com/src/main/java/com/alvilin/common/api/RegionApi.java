/*
 * Returns the region stored through AppSetting, or, when that is empty, the "local_region" value
 * from the "multi_process_list" shared preferences.
 */
package com.alvilin.common.api;

import android.content.Context;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;

/**
 * 地区API.
 */
public final class RegionApi {

    /**
     * 获取本地地区.
     * @param ctx Context
     * @return 本地地区描述
     */
    public static String getRegion(Context ctx) {
        String locRegion = AppSetting.getLocalRegion(ctx);
        if (StringUtil.isEmpty(locRegion)) {
            locRegion = SystemUtil.getValueFromSharedPreferences(
                    ctx, "multi_process_list", "local_region");
        }
        return locRegion;
    }

}
