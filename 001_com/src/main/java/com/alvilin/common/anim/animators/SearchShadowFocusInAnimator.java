package com.alvilin.common.anim.animators;

import app.animation.property.PropertyAnimators;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchShadowFocusInAnimator extends BaseViewAnimator {
	@Override
	protected void prepare(View target) {
		float scaleX = 1.1f;
		float scaleY = 1.1f;
		// No alpha change, only scale and shift; e.g. width 300 shifts about 4.84 px.
		float translationX = target.getWidth() * 0.05f * 0.32283464f;

		getAnimatorAgent().playTogether(
				PropertyAnimators.create(target, "scaleX", 1f, scaleX),
				PropertyAnimators.create(target, "scaleY", 1f, scaleY),
				PropertyAnimators.create(target, "translationX", 0, translationX)
		);
	}
}
