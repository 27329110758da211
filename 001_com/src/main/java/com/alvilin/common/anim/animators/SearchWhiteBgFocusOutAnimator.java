/*
 * Shrinks the white background from 1.1 to 1 and slides it back to 0 while alpha rises from 0.01
 * to 1.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchWhiteBgFocusOutAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {
		
		float scaleX = 1.1f;
		float scaleY = 1.1f;
		// The starting shift comes from the current width; at 100 px it is about 1.61 px.
		float translationX = target.getWidth() * 0.05f * 0.32283464f;
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "alpha", 0.01f, 1f),
				ObjectAnimator.ofFloat(target, "scaleX",scaleX,  1f),
				ObjectAnimator.ofFloat(target, "scaleY",scaleY,  1f),
				ObjectAnimator.ofFloat(target, "translationX",translationX, 0)
		);
	}
}
