/*
 * Shrinks a view back to normal size: scaleX and scaleY run together from 1.1 to 1. The view is
 * first drawn at 110% and settles at 100%.
 */
package com.alvilin.common.animation.preset;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.alvilin.common.animation.BaseViewAnimation;

/**
 * 缩小控件
 * 
 * <p>内置动作
 * <ul>
 * <li><font color=red>1)</font> 从1.1到1.0; 
 * </ul>
 */
public class ScaleDownAnimation extends BaseViewAnimation {
    /** {@inheritDoc} */
    @Override
    public final void createAnimators(View target) {
        // Equal X and Y values keep the aspect ratio, scaling about the center pivot that applyTo
        // sets.
        getAnimatorSet().playTogether( //
                ObjectAnimator.ofFloat(target,
                        "scaleX", new float[] { 1.1f, 1 }),
                ObjectAnimator.ofFloat(target,
                        "scaleY", new float[] { 1.1f, 1 }));
    }
}
