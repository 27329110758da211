/*
 * Slides a view out to the left while shrinking. The three keyframes per property are spread
 * evenly over the duration. Alpha holds at 1 until the midpoint and then drops to 0, so the view
 * is hidden at the end.
 */
package com.alvilin.common.animation.preset;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.alvilin.common.animation.BaseViewAnimation;

/**
 * 使目标View从左侧移出的动画 
 * 
 * <p>内嵌动作
 * <ul>
 * <li><font color=red>1)</font> 向左侧移动 
 * <li><font color=red>2)</font> 从1.0到0.475; 从0.475到0.1
 * <li><font color=red>3)</font> 保持透明度为1.0, 最后变为0
 * </ul>
 */
public class SlideZoomOutAnimation extends BaseViewAnimation {
    /** {@inheritDoc} */
    @Override
    protected final void createAnimators(View target) {
        // translationX first nudges 42 px right, then ends at -getRight(). Example: with left 100
        // and right 300, the view moves by -300, which puts its unscaled right edge at the
        // parent's left edge.
        getAnimatorSet().playTogether( //
                ObjectAnimator.ofFloat(target,
                        "alpha", new float[] { 1, 1, 0 }),
                ObjectAnimator.ofFloat(target,
                        "scaleX", new float[] { 1, 0.475f, 0.100F }),
                ObjectAnimator.ofFloat(target,
                        "scaleY", new float[] { 1, 0.475f, 0.100F }),
                ObjectAnimator.ofFloat(target,
                        "translationX", new float[] { 0, //
                                42.0f, -target.getRight() }
                        ));
    }
}
