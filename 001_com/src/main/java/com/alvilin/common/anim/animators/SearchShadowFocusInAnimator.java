/*
 * Scales the shadow from 1 to 1.1 on both axes and shifts it right, leaving alpha untouched.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchShadowFocusInAnimator extends BaseViewAnimator {
	@Override
	protected void prepare(View target) {
		float scaleX = 1.1f;
		float scaleY = 1.1f;
		// Uses the same width-based shift as the other search views; a 300 px width gives about
		// 4.84 px.
		float translationX = target.getWidth() * 0.05f * 0.32283464f;

		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "scaleX", 1f, scaleX),
				ObjectAnimator.ofFloat(target, "scaleY", 1f, scaleY),
				ObjectAnimator.ofFloat(target, "translationX", 0, translationX)
		);
	}
}
