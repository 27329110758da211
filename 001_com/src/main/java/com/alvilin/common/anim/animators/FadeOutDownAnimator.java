package com.alvilin.common.anim.animators;

import app.animation.property.PropertyAnimators;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class FadeOutDownAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        // Slides down a quarter of the height while fading out; integer division, e.g. height 150
        // gives 37 px.
        getAnimatorAgent().playTogether(
        		PropertyAnimators.create(target, "alpha", 1, 0),
                PropertyAnimators.create(target, "translationY", 0, target.getHeight()/4)
        );
    }
}
