/*
 * Grows the icon to 1.1 on both axes, raises alpha from 0.75 to 1 and shifts it right in
 * proportion to its width.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchIconFocusInAnimator extends BaseViewAnimator {
	@Override
	protected void prepare(View target) {
		float scaleX = 1.1f;
		float scaleY = 1.1f;
		// A 400 px width gives 400 × 0.05 × 0.32283464 ≈ 6.46 px. A view not yet laid out has
		// width 0 and does not move.
		float translationX = target.getWidth() * 0.05f * 0.32283464f;
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "alpha", 0.75f, 1f),
				ObjectAnimator.ofFloat(target, "scaleX", 1f, scaleX),
				ObjectAnimator.ofFloat(target, "scaleY", 1f, scaleY),
				ObjectAnimator.ofFloat(target, "translationX", 0, translationX)
		);
	}
}
