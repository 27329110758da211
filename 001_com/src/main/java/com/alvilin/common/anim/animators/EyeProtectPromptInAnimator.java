/*
 * Slides the view down from translationY -30, which is 30 px up, to 0 with a single animator
 * passed to playTogether.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class EyeProtectPromptInAnimator extends BaseViewAnimator {
    @Override
	protected void prepare(View target) {
        getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target,  "translationY", -30, 0)
        );
    }
}
