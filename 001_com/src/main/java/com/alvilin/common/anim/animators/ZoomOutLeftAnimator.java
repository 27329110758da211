/*
 * Builds a zoom-out-left exit. The view shrinks to a tenth of its size and nudges right, then
 * slides off to the left, fading out only in the second half.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class ZoomOutLeftAnimator extends BaseViewAnimator {

    @Override
    protected void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1, 1, 0),
                ObjectAnimator.ofFloat(target, "scaleX", 1, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1, 0.475f,0.1f),
                ObjectAnimator.ofFloat(target, "translationX", 0, 42, -target.getRight()));
    }
}
