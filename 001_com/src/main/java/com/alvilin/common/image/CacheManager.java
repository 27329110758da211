package com.alvilin.common.image;

import android.view.View;

/**
 * A loader that a view keeps in its tags to fetch its image again, e.g. after the cached bitmap
 * was recycled.
 */
public interface CacheManager {

    void loadImage(String url, View view, int resId);
}
