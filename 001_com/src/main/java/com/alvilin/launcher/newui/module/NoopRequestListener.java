/*
 * Request listener for preload requests that reacts to nothing: both methods return false, so
 * Glide handles success and failure in its usual way.
 */
package com.alvilin.launcher.newui.module;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class NoopRequestListener implements RequestListener {

    NoopRequestListener(ModuleAdapter adapter) {

    }

    @Override
    public boolean onResourceReady(Object drawable, Object o, Target target, DataSource a, boolean b) {
        Drawable d = (Drawable) drawable;
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target target, boolean b) {
        return false;
    }
}
