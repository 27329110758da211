/*
 * Scales both axes from 0.45 to 1 and animates alpha to 1. Two alpha animators run in the same
 * set, one from 0.9 and one from 0.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class ZoomInAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
        		ObjectAnimator.ofFloat(target, "scaleX", .45f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", .45f, 1),
				ObjectAnimator.ofFloat(target, "alpha", 0.9f, 1),
        		ObjectAnimator.ofFloat(target, "alpha", 0, 1)
        );
    }
}
