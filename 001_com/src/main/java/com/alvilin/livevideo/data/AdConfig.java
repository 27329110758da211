package com.alvilin.livevideo.data;

import android.content.Context;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.HttpStringApi;
import com.alvilin.common.entity.livevideo.AdInfo;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.google.gson.Gson;

/**
 * The ad screen's ad: refreshAds fetches it from the ad config server (URL parameter ad_config)
 * and keeps the answer, getAdConfig reads the kept one.
 */
public final class AdConfig {
    private static final String PREFS = "ad_config";
    private static final String KEY_AD = "ad";

    private AdConfig() {
    }

    /** The ad last fetched, or null when none was fetched or it can't be read. */
    public static AdInfo getAdConfig(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_AD, null);
        try {
            return StringUtil.isEmpty(json) ? null : new Gson().fromJson(json, AdInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Fetches the ad on the calling thread; a failed request keeps the ad fetched before. */
    public static void refreshAds(Context context) {
        String url = UrlParamsModel.getHttpUrl("ad_config");
        String json = StringUtil.isEmpty(url) ? null : HttpStringApi.fetchText(url);
        if (!StringUtil.isEmpty(json)) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_AD, json).apply();
        }
    }
}
