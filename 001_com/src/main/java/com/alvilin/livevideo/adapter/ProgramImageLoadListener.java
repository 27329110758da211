package com.alvilin.livevideo.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import shared.util.text.helper.LogOutline;
import com.alvilin.common.api.impl.types.Video;

/**
 * Logs whether one program's poster loaded, keyed by its shortDesc. The owner argument is not
 * kept.
 */
class ProgramImageLoadListener implements com.bumptech.glide.g.b_2 {
    final Video program;

    ProgramImageLoadListener(ProgramResultAdapter owner, Video program) {
        this.program = program;
    }

    @Override
    public boolean a(@Nullable com.bumptech.glide.d.b.v e, Object model,
            com.bumptech.glide.g.a.i target, boolean isFirstResource) {
        // Both callbacks only log and return false.
        LogOutline.appendAndLog(LogOutline.begin("load "), program.shortDesc, "failed", "ProgramResultAdapter");
        return false;
    }

    @Override
    public boolean a(Object resource, Object model, com.bumptech.glide.g.a.i target,
            com.bumptech.glide.d.a_2 dataSource, boolean isFirstResource) {
        Drawable image = (Drawable) resource;
        LogOutline.appendAndLog(LogOutline.begin("load "), program.shortDesc, "success", "ProgramResultAdapter");
        return false;
    }

}
