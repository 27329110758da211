/*
 * StaticImageTarget posts this Runnable to its ImageView after it shows the static image. It loads
 * the item's first-frame URL through Glide with the strategy's transformOptions into a
 * FirstFrameTarget.
 */
package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

/**
 * {@link GlideImageStrategy} 显示静态图片后，加载第一帧图片
 */
class FirstFrameLoader implements Runnable {
    final StaticImageTarget target;
    /**
     * The static image drawable, which FirstFrameTarget and AnimationEndCallback put back on the
     * view.
     */
    final Drawable frame;

    FirstFrameLoader(StaticImageTarget target, Drawable frame) {
        this.target = target;
        this.frame = frame;
    }

    @Override
    public void run() {
        Glide.with(target.context)
                .load(target.item.getFirstFrameImageUrl())
                .apply(target.strategy
                        .transformOptions)
                .into(new FirstFrameTarget(this));
    }
}
