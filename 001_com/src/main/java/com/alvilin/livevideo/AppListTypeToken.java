package com.alvilin.livevideo;

import com.alvilin.common.entity.livevideo.AppItemInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing TypeToken keeps List<AppItemInfo> for Gson; owner is not stored.
 */
class AppListTypeToken extends TypeToken<List<AppItemInfo>> {
    AppListTypeToken(AppRecommendActivity owner) {
    }
}
