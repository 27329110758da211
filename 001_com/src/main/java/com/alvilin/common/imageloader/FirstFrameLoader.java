package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;

/**
 * {@link GlideImageStrategy} 显示静态图片后，加载第一帧图片
 */
class FirstFrameLoader implements Runnable {
    final StaticImageTarget target;
    final Drawable frame;

    FirstFrameLoader(StaticImageTarget target, Drawable frame) {
        this.target = target;
        this.frame = frame;
    }

    /**
     * Runs from the image view's queue after StaticImageTarget posts it. The first frame uses
     * transformOptions, while the animated image later uses defaultOptions.
     */
    @Override
    public void run() {
        com.bumptech.glide.d_2.b(target.context)
                .a(target.item.getFirstFrameImageUrl())
                .a(target.strategy
                        .transformOptions)
                .a(new FirstFrameTarget(this));
    }
}
