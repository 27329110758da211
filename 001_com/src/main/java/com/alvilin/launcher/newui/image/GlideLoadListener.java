package com.alvilin.launcher.newui.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.d.b.v;
import com.bumptech.glide.g.a.i;
import com.alvilin.common.imageloader.ImageLoadCallback;

/**
 * Glide listener that reports a load's outcome to an optional ImageLoadCallback and logs failures
 * with their URL.
 */
class GlideLoadListener implements com.bumptech.glide.g.b_2 {
    final String url;
    final ImageLoadCallback callback;

    GlideLoadListener(GlideImageLoader loader, String url, ImageLoadCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Returns false for both outcomes; the callback only observes.
     */
    @Override
    public boolean a(Object drawable, Object o, i target, com.bumptech.glide.d.a_2 a, boolean b) {
        Drawable d = (Drawable) drawable;
        if (callback != null) {
            callback.onLoadSuccess(d);
        }
        return false;
    }

    @Override
    public boolean a(@Nullable v e, Object o, i target, boolean b) {
        Log.i("ImageLoadConfig", new StringBuilder("load ").append(url).append(" failed: ").append(e.getMessage()).toString());
        if (callback != null) {
            callback.onLoadFailed(e.getMessage());
        }
        return false;
    }
}
