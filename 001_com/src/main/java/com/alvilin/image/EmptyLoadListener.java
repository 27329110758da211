package com.alvilin.image;

import android.graphics.Bitmap;

import com.alvilin.image.ImageLoader.LoadListener;

/**
 * Used by BaseImageLoader when a caller passes no listener, so callbacks never need a null check.
 */
public class EmptyLoadListener implements LoadListener {
    @Override
    public final void onLoadFailed(String imageUrl) {
        // default implements is empty
    }

    @Override
    public void onLoadComplete2(String imageUrl, Bitmap loadedBitmap) {
        // default implements is empty
    }
}
