/*
 * Glide listener for one app icon request. It logs the icon of the AppItemInfo it was built with,
 * on failure and on success. Both callbacks return false, so Glide still does its usual handling
 * and sets the drawable or the error placeholder on the target.
 */
package com.alvilin.livevideo.adapter.holder;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;

/** Logs whether an app icon load succeeded or failed. */
class AppItemLoadListener implements RequestListener<Drawable> {
    /**
     * Read only to put the icon value into the log lines.
     */
    final AppItemInfo appInfo;

    AppItemLoadListener(AppRecommendAdapter adapter, AppItemInfo info) {
        this.appInfo = info;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                       Target<Drawable> target, boolean isFirstResource) {
        LogUtil.d("AppListGridAdapter", "load " + appInfo.icon + "failed");

        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model,
                       Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        LogUtil.d("AppListGridAdapter", "load " + appInfo.icon + "success");
        return false;
    }

}
