package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.alvilin.base.util.LogUtil;

/**
 * {@link GlideImageStrategy}
 * 使用Glide的RequestListener监听图片加载状态
 * 图片加载成功或失败后执行回调
 */
class LoadListener implements com.bumptech.glide.g.b_2 {

    private static final String TAG = "GlideStrategy";

    final ImageRequest request;

    LoadListener(GlideImageStrategy strategy, ImageRequest request) {
        this.request = request;
    }

    /**
     * Logs with the plain "load" prefix. The callback gets only the message text and is skipped
     * when null.
     */
    @Override
    public boolean a(@Nullable com.bumptech.glide.d.b.v e, Object model,
                     com.bumptech.glide.g.a.i target, boolean isFirstResource) {
        LogUtil.d(TAG, "load " + request.imageUrl + " failed: "
                + e.getMessage());

        if (request.callback != null) {
            request.callback.onLoadFailed(e.getMessage());
        }

        return false;
    }

    /**
     * The cast throws ClassCastException for any resource that is not a Drawable. Both paths
     * return false, whatever the callback does.
     */
    @Override
    public boolean a(Object resource, Object model, com.bumptech.glide.g.a.i target,
                     com.bumptech.glide.d.a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        LogUtil.d(TAG, "load " + request.imageUrl + " success");

        if (request.callback != null) {
            request.callback.onLoadSuccess(drawable);
        }

        return false;
    }

}
