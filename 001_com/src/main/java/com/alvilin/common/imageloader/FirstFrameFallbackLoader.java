/*
 * StaticImageFallbackTarget posts this Runnable to its ImageView after it shows the static image.
 * It requests the item's first-frame URL with the strategy's transformOptions and hands the result
 * to a FirstFrameFallbackTarget.
 */
package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;

/**
 * {@link GlideImageStrategy} 显示静态图片后，加载第一帧图片
 */
class FirstFrameFallbackLoader implements Runnable {
    final StaticImageFallbackTarget target;
    /**
     * The static image drawable, which later stages put back on the view after a failure or after
     * a single play.
     */
    final Drawable frame;

    FirstFrameFallbackLoader(StaticImageFallbackTarget target, Drawable frame) {
        this.target = target;
        this.frame = frame;
    }

    @Override
    public void run() {
        com.bumptech.glide.d.g.imageRequestManager(target.context)
                .loadDrawable(target.item.getFirstFrameImageUrl())
                .applyRequestOptions(target.strategy
                        .transformOptions)
                .into(new FirstFrameFallbackTarget(this));
    }
}
