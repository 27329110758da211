/*
 * Logs whether a collection poster load succeeded or failed, naming the item the listener was
 * created for.
 */
package com.alvilin.dramevo.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import app.zone.model.ProgramInfo;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alvilin.base.util.LogUtil;

class ZoneCollectionLoadListener implements RequestListener<Drawable> {

    /**
     * Kept so the log line shows this item's poster URL instead of the model Glide passes in.
     */
    final ProgramInfo item;

    ZoneCollectionLoadListener(ZoneCollectionAdapter zoneCollectionAdapter, ProgramInfo item) {
        this.item = item;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        LogUtil.d("ZoneCollectionAdapter", "load "+item.getPoster()+"success");
        // Returning false lets Glide go on to set the image into the target as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        LogUtil.d("ZoneCollectionAdapter", "load "+item.getPoster()+"failed");
        // Returning false keeps Glide's normal failure handling, such as showing an error
        // placeholder.
        return false;
    }
}
