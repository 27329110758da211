package com.alvilin.livevideo;

import android.content.Context;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.critical.urlparams.UrlParamsModel;

/**
 * The addresses the older live-TV screen fetches, from the URL parameters, and its online
 * parameters. Written from its callers.
 */
public final class ServerUrls {

    /** {"province"}: the region of this box. */
    public static final String REGION_URL = UrlParamsModel.getHttpUrl("region");
    /** [{order, category, title, model}] */
    public static final String CHANNEL_CATEGORY_URL = UrlParamsModel.getHttpUrl("tv_channel_categories");
    /** [{_id, oid, num, title, icon, resolution, category, urls, province, status}] */
    public static final String DEFAULT_CHANNEL_LIST_URL = UrlParamsModel.getHttpUrl("tv_channel_list");
    /** Guides under it: /program/{yy_MM_dd}/{oid}, lines "HH:MM|title". */
    public static final String EPG_BASE_URL = UrlParamsModel.getHttpUrl("tv_epg_base");
    /** The custom channels of a box kept on the server (client id, list). */
    public static final String CUSTOM_CHANNEL_URL = UrlParamsModel.getHttpUrl("tv_custom_channels");

    private ServerUrls() {
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return OnlineParamsLoader.getInt(key, defaultValue);
    }
}
