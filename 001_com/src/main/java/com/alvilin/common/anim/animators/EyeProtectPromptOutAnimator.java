/*
 * Fades alpha from the view's current value down to 0; given one value, ofFloat reads the start
 * from the view.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class EyeProtectPromptOutAnimator extends BaseViewAnimator {
    @Override
	protected void prepare(View target) {
        getAnimatorAgent().playTogether(
        		ObjectAnimator.ofFloat(target, "alpha", 0)
        );
    }
}
