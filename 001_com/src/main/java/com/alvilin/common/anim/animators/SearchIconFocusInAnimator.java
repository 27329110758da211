package com.alvilin.common.anim.animators;

import app.animation.property.PropertyAnimators;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchIconFocusInAnimator extends BaseViewAnimator {
	@Override
	protected void prepare(View target) {
		float scaleX = 1.1f;
		float scaleY = 1.1f;
		// Same shift as the other search animators, e.g. width 300 gives about 4.84 px; alpha
		// rises 0.75 to 1.
		float translationX = target.getWidth() * 0.05f * 0.32283464f;
		getAnimatorAgent().playTogether(
				PropertyAnimators.create(target, "alpha", 0.75f, 1f),
				PropertyAnimators.create(target, "scaleX", 1f, scaleX),
				PropertyAnimators.create(target, "scaleY", 1f, scaleY),
				PropertyAnimators.create(target, "translationX", 0, translationX)
		);
	}
}
