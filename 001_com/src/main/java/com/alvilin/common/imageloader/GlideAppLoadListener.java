package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.alvilin.base.util.LogUtil;

/**
 * {@link GlideImageStrategy}
 * 使用Glide的RequestListener监听图片加载状态
 * 图片加载成功或失败后执行回调
 */
class GlideAppLoadListener implements com.bumptech.glide.g.b_2 {

    private static final String TAG = "GlideStrategy";

    final ImageRequest request;

    GlideAppLoadListener(GlideImageStrategy strategy, ImageRequest request) {
        this.request = request;
    }

    /**
     * Uses the "GlideApp load" prefix and is otherwise the same as LoadListener. Only the message
     * text is forwarded, and a null callback leaves just the log line.
     */
    @Override
    public boolean a(@Nullable com.bumptech.glide.d.b.v e, Object model,
                     com.bumptech.glide.g.a.i target, boolean isFirstResource) {
        LogUtil.d(TAG, "GlideApp load " + request.imageUrl + " failed: "
                + e.getMessage());

        if (request.callback != null) {
            request.callback.onLoadFailed(e.getMessage());
        }

        return false;
    }

    /**
     * Requires a Drawable resource. The return value is always false, whatever the callback does.
     */
    @Override
    public boolean a(Object resource, Object model, com.bumptech.glide.g.a.i target,
                     com.bumptech.glide.d.a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        LogUtil.d(TAG, "GlideApp load " + request.imageUrl + " success");

        if (request.callback != null) {
            request.callback.onLoadSuccess(drawable);
        }

        return false;
    }

}
