/*
 * Slides a view in from the right while it grows and fades in. Each property has three keyframes
 * spread evenly over the duration. By the midpoint the view is at 47.5% scale, just left of its
 * place, and fully opaque.
 */
package com.alvilin.common.animation.preset;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.alvilin.common.animation.BaseViewAnimation;

/**
 * 使目标View从右侧滑入的动画 
 * 
 * <p>内嵌动作
 * <ul>
 * <li><font color=red>1)</font> 从0.1放大到1; 
 * <li><font color=red>2)</font> 向左侧移动 
 * <li><font color=red>3)</font> 透明度从0至1
 * </ul>
 */
public class SlideZoomInAnimation extends BaseViewAnimation {
    /** {@inheritDoc} */
    @Override
    public final void createAnimators(View target) {
        // translationX starts at width + paddingRight, for example 200 + 10 = 210 px. It
        // overshoots to -48, then settles at 0. A view not yet laid out has width 0 and starts
        // only its padding away.
        getAnimatorSet().playTogether( //
                ObjectAnimator.ofFloat(target,
                        "scaleX", new float[] { 0.100F, 0.475F, 1 }),
                ObjectAnimator.ofFloat(target,
                        "scaleY", new float[] { 0.100F, 0.475F, 1 }),
                ObjectAnimator.ofFloat(target,
                        "translationX", new float[] { target.getWidth() + target.getPaddingRight(), //
                                -48.0F, 0 }),
                ObjectAnimator.ofFloat(target,
                        "alpha", new float[] { 0, 1f, 1f }));
    }
}
