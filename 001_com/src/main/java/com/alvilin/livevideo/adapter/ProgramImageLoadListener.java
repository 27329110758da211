/*
 * Glide listener that logs, under the tag ProgramResultAdapter, whether the poster request for the
 * one program it was built with failed or succeeded.
 */
package com.alvilin.livevideo.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import shared.util.text.helper.LogOutline;
import com.alvilin.common.api.impl.types.Video;

/**
 * Logs whether one program's poster loaded, keyed by its poster. The owner argument is not
 * kept.
 */
class ProgramImageLoadListener implements RequestListener<Drawable> {
    final Video program;

    ProgramImageLoadListener(ProgramResultAdapter owner, Video program) {
        this.program = program;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model,
            Target<Drawable> target, boolean isFirstResource) {
        LogOutline.appendAndLog(LogOutline.begin("load "), program.poster, "failed", "ProgramResultAdapter");
        // Returning false leaves Glide's own failure handling in place, so the error drawable set
        // on the request is still shown.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
            DataSource dataSource, boolean isFirstResource) {
        Drawable image = resource;
        LogOutline.appendAndLog(LogOutline.begin("load "), program.poster, "success", "ProgramResultAdapter");
        // Returning false lets Glide put the drawable into the target as usual.
        return false;
    }

}
