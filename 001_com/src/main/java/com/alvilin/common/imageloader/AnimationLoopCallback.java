package com.alvilin.common.imageloader;

/**
 * {@link GlideImageStrategy} 动画播放结束后，切回静态图片。
 */
class AnimationLoopCallback implements com.bumptech.glide.d.d.e.c_2.a_2 {
    final PlayableImageFallbackTarget target;

    AnimationLoopCallback(PlayableImageFallbackTarget target) {
        this.target = target;
    }

    /**
     * Swaps back to loader.frame, the static image, between the show and hide animator starts.
     */
    @Override
    public void a() {
        target.firstFrameTarget.loader.target.showAnimator.start();

        // 切回静态图片
        target.firstFrameTarget.loader.target.imageView
                .setImageDrawable(target.firstFrameTarget.loader.frame);

        target.firstFrameTarget.loader.target.hideAnimator.start();
    }
}
