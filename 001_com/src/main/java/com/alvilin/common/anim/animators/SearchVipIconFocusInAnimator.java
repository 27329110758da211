/*
 * Scales the icon from 1 to 1.1 and shifts it right. Alpha runs from 1 to 1, holding it fully
 * opaque throughout.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchVipIconFocusInAnimator extends BaseViewAnimator {
	@Override
	protected void prepare(View target) {
		float scaleX = 1.1f;
		float scaleY = 1.1f;
		// The shift is width × 0.05 × 0.32283464; at 200 px that is about 3.23 px, and it is 0
		// before layout.
		float translationX = target.getWidth() * 0.05f * 0.32283464f;
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "alpha", 1f, 1f),
				ObjectAnimator.ofFloat(target, "scaleX", 1f, scaleX),
				ObjectAnimator.ofFloat(target, "scaleY", 1f, scaleY),
				ObjectAnimator.ofFloat(target, "translationX", 0, translationX)
		);
	}
}
