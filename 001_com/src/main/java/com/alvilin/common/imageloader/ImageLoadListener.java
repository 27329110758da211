package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;

/**
 * Hears the outcome of ImageLoader.loadImage(context, url, listener).
 */
public interface ImageLoadListener {
    void onLoadComplete(Drawable drawable);

    void onLoadFailed();
}
