/*
 * Reverses the green background's focus-in: alpha drops from 1 to 0.01 and scale returns from 1.1
 * to 1.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchGreenBgFocusOutAnimator extends BaseViewAnimator {
	@Override
	protected void prepare(View target) {
		float scaleX = 1.1f;
		float scaleY = 1.1f;
		// The offset is computed as on focus-in, so the view returns from the same shift: about
		// 3.23 px for a 200 px width.
		float translationX = target.getWidth() * 0.05f * 0.32283464f;
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "alpha", 1f, 0.01f),
				ObjectAnimator.ofFloat(target, "scaleX",scaleX,  1f),
				ObjectAnimator.ofFloat(target, "scaleY",scaleY,  1f),
				ObjectAnimator.ofFloat(target, "translationX",translationX, 0)
		);
	}
}
