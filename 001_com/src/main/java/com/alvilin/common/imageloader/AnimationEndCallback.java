/*
 * Puts the static image back after a one-shot GIF finishes. It reaches the view, both animators
 * and the stored static drawable by walking from PlayableImageTarget through FirstFrameTarget and
 * FirstFrameLoader to StaticImageTarget.
 */
package com.alvilin.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.Animatable2Compat;

/**
 * {@link GlideImageStrategy} 动画播放结束后，切回静态图片。
 */
class AnimationEndCallback extends Animatable2Compat.AnimationCallback {
    final PlayableImageTarget target;

    AnimationEndCallback(PlayableImageTarget target) {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        // The swap sits between showAnimator and hideAnimator, the same order FirstFrameTarget
        // uses when it shows the first frame.
        target.firstFrameTarget.loader.target.showAnimator.start();

        // 切回静态图片
        target.firstFrameTarget.loader.target.imageView
                .setImageDrawable(target.firstFrameTarget
                        .loader.frame);

        target.firstFrameTarget.loader.target.hideAnimator.start();
    }
}
