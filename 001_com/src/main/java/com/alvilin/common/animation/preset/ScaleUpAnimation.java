/*
 * Enlarges a view slightly: scaleX and scaleY run together from 1 to 1.1. The view stays at 110%
 * afterwards, because the scale is reset only by the next applyTo.
 */
package com.alvilin.common.animation.preset;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.alvilin.common.animation.BaseViewAnimation;

/**
 * 放大控件
 * 
 * <p>内置动作
 * <ul>
 * <li><font color=red>1)</font> 从1.0渐变到1.1; 
 * </ul>
 */
public class ScaleUpAnimation extends BaseViewAnimation {
    /** {@inheritDoc} */
    @Override
    public final void createAnimators(View target) {
        // Matching X and Y values grow the view evenly around the center pivot set by applyTo.
        getAnimatorSet().playTogether( //
                ObjectAnimator.ofFloat(target,
                        "scaleX", new float[] { 1, 1.1f }),
                ObjectAnimator.ofFloat(target,
                        "scaleY", new float[] { 1, 1.1f }));
    }
}
