package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.alvilin.base.util.LogUtil;

/**
 * {@link GlideImageStrategy}
 * 使用Glide的RequestListener监听图片加载状态
 * 图片加载成功或失败后执行回调
 */
class PreloadListener implements com.bumptech.glide.g.b_2 {

    private static final String TAG = "GlideStrategy";

    final ImageRequest request;

    PreloadListener(GlideImageStrategy strategy, ImageRequest request) {
        this.request = request;
    }

    /**
     * Logs with the "preload" prefix, then hands only the message text to the callback. A null
     * callback means the failure is only logged.
     */
    @Override
    public boolean a(@Nullable com.bumptech.glide.d.b.v e, Object model,
                     com.bumptech.glide.g.a.i target, boolean isFirstResource) {
        LogUtil.d(TAG, "preload " + request.imageUrl + " failed: "
                + e.getMessage());

        if (request.callback != null) {
            request.callback.onLoadFailed(e.getMessage());
        }

        return false;
    }

    /**
     * Casts to Drawable before notifying, so this listener only suits requests whose resource is a
     * Drawable. Both methods return false.
     */
    @Override
    public boolean a(Object resource, Object model, com.bumptech.glide.g.a.i target,
                     com.bumptech.glide.d.a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        LogUtil.d(TAG, "preload " + request.imageUrl + " success");

        if (request.callback != null) {
            request.callback.onLoadSuccess(drawable);
        }

        return false;
    }

}
