package com.alvilin.livevideo.adapter;

import android.support.annotation.Nullable;

/**
 * Both callbacks do nothing and return false.
 */
class ImageRequestListener implements com.bumptech.glide.g.b_2 {

    @Override
    public boolean a(@Nullable com.bumptech.glide.d.b.v e, Object model, com.bumptech.glide.g.a.i target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(Object resource, Object model, com.bumptech.glide.g.a.i target, com.bumptech.glide.d.a_2 dataSource, boolean isFirstResource) {
        return false;
    }
}
