package com.alvilin.common.anim.animators;

import app.animation.property.PropertyAnimators;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class EyeProtectPromptOutAnimator extends BaseViewAnimator {
    @Override
	protected void prepare(View target) {
        // Fades the target to alpha 0; it still keeps its layout space.
        getAnimatorAgent().playTogether(
        		PropertyAnimators.create(target, "alpha", 0)
        );
    }
}
