package com.alvilin.livevideo.util;

import com.alvilin.remote.client.RemoteManager;

/**
 * Rules the favourite screens share.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Films are favourites; other categories' programmes are followed series (chase dramas). */
    public static boolean isFavoriteCategory(int type) {
        return type == RemoteManager.Category.TYPE_MOVIE;
    }
}
