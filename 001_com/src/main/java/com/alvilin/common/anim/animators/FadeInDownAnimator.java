/*
 * Fades alpha from 0 to 1 while sliding down from a quarter of the height to 0. With integer
 * division, a 200 px view starts at -50.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class FadeInDownAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
        		ObjectAnimator.ofFloat(target, "alpha", 0, 1),
        		ObjectAnimator.ofFloat(target, "translationY",-target.getHeight()/4, 0)
        );
    }
}
