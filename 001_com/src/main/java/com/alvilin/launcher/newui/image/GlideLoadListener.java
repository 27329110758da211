/*
 * Forwards the outcome of one Glide request to an ImageLoadCallback and logs failures together
 * with their URL; GlideImageLoader.doLoad creates one per load that has a callback.
 */
package com.alvilin.launcher.newui.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alvilin.common.imageloader.ImageLoadCallback;

class GlideLoadListener implements RequestListener {
    final String url;
    final ImageLoadCallback callback;

    GlideLoadListener(GlideImageLoader loader, String url, ImageLoadCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public boolean onResourceReady(Object drawable, Object o, Target target, DataSource a, boolean b) {
        // The request is built with asDrawable in doLoad, so the resource arrives as a Drawable.
        Drawable d = (Drawable) drawable;
        if (callback != null) {
            callback.onLoadSuccess(d);
        }
        // Returning false lets Glide go on and set the resource on the target as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target target, boolean b) {
        // Glide may pass a null exception; the callback then gets a null message.
        String message = e != null ? e.getMessage() : null;
        Log.i("ImageLoadConfig", new StringBuilder("load ").append(url).append(" failed: ").append(message).toString());
        if (callback != null) {
            callback.onLoadFailed(message);
        }
        // Returning false leaves the failure to Glide's own handling of the target.
        return false;
    }
}
