/*
 * Animates three evenly spaced keyframes: scale goes 0.1, 0.475, 1, and alpha reaches 1 at the
 * middle keyframe.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class ZoomInRightAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
        		ObjectAnimator.ofFloat(target, "scaleX",.1f, .475f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", .1f, .475f, 1),
                ObjectAnimator.ofFloat(target, "translationX", target.getWidth()+target.getPaddingRight(),-48, 0),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1f, 1)
        );
    }
}
