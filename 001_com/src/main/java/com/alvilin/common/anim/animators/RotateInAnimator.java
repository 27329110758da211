/*
 * Spins the view from -200 degrees to 0 while alpha rises slightly from 0.9 to 1, with both
 * animators run in parallel.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class RotateInAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "rotation", -200, 0),
        		ObjectAnimator.ofFloat(target, "alpha", 0.9f, 1)
        );
    }
}
