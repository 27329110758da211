package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.alvilin.base.util.LogUtil;

/**
 * {@link GlideImageStrategy}
 * 使用Glide的RequestListener监听图片加载状态
 * 图片加载成功或失败后执行回调
 */
class GlideAppLoadRequestListener implements com.bumptech.glide.g.b_2 {

    private static final String TAG = "GlideStrategy";

    final ImageRequest request;

    GlideAppLoadRequestListener(GlideImageStrategy strategy, ImageRequest request) {
        this.request = request;
    }

    /**
     * Log text matches GlideAppLoadListener, so log lines alone cannot tell the two apart. The
     * callback gets only the message text and is skipped when null.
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
     * The cast needs a Drawable resource. Returns false on every path, whether or not a callback
     * ran.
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
