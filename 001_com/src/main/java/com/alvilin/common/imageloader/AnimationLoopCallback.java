/*
 * Puts the static image back after a one-shot GIF in the fallback chain finishes. It reaches the
 * view, animators and static drawable by walking from PlayableImageFallbackTarget through
 * FirstFrameFallbackTarget and FirstFrameFallbackLoader to StaticImageFallbackTarget.
 */
package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.Animatable2Compat;

/**
 * {@link GlideImageStrategy} 动画播放结束后，切回静态图片。
 */
class AnimationLoopCallback extends Animatable2Compat.AnimationCallback {
    final PlayableImageFallbackTarget target;

    AnimationLoopCallback(PlayableImageFallbackTarget target) {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        // The swap sits between showAnimator and hideAnimator, the same order the first-frame
        // stage uses.
        target.firstFrameTarget.loader.target.showAnimator.start();

        // 切回静态图片
        target.firstFrameTarget.loader.target.imageView
                .setImageDrawable(target.firstFrameTarget.loader.frame);

        target.firstFrameTarget.loader.target.hideAnimator.start();
    }
}
