package com.alvilin.common.anim.animators;

import app.animation.property.PropertyAnimators;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class ZoomInAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // Scales both axes from 0.45 to 1, so the view grows from under half size.
        getAnimatorAgent().playTogether(
        		PropertyAnimators.create(target, "scaleX", .45f, 1),
                PropertyAnimators.create(target, "scaleY", .45f, 1),
				PropertyAnimators.create(target, "alpha", 0.9f, 1),
        		PropertyAnimators.create(target, "alpha", 0, 1)
        );
    }
}
