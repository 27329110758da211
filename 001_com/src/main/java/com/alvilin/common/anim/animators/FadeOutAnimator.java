/*
 * Lowers alpha only from 1 to 0.6, so the view stays partly visible at the end.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class FadeOutAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
        		ObjectAnimator.ofFloat(target, "alpha", 1, 0.6f)
        );
    }
}
