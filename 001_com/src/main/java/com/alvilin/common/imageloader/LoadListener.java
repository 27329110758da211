/*
 * A Glide request listener that logs each outcome with the request's imageUrl and passes it on to
 * the request's callback when one is set.
 */
package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.alvilin.base.util.LogUtil;

/**
 * {@link GlideImageStrategy}
 * 使用Glide的RequestListener监听图片加载状态
 * 图片加载成功或失败后执行回调
 */
class LoadListener implements RequestListener<Drawable> {

    private static final String TAG = "GlideStrategy";

    final ImageRequest request;

    LoadListener(GlideImageStrategy strategy, ImageRequest request) {
        this.request = request;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                     Target<Drawable> target, boolean isFirstResource) {
        // A null exception gives a null message, so the callback must accept null here, while the
        // targets in this package pass an empty string.
        String message = e != null ? e.getMessage() : null;
        LogUtil.d(TAG, "load " + request.imageUrl + " failed: "
                + message);

        if (request.callback != null) {
            request.callback.onLoadFailed(message);
        }

        // Returning false lets Glide still deliver the failure to the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                     DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = resource;
        LogUtil.d(TAG, "load " + request.imageUrl + " success");

        if (request.callback != null) {
            request.callback.onLoadSuccess(drawable);
        }

        // Returning false lets Glide still hand the resource to the target after this callback has
        // run.
        return false;
    }

}
