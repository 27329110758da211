/*
 * Fades alpha from 1 to 0 while sliding down from 0 to a quarter of the height. With integer
 * division, a 150 px view ends at 37.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class FadeOutDownAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
        		ObjectAnimator.ofFloat(target, "alpha", 1, 0),
                ObjectAnimator.ofFloat(target, "translationY", 0, target.getHeight()/4)
        );
    }
}
