/*
 * Grows the white background to 1.1 on both axes and shifts it right while its alpha falls from 1
 * to 0.01.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchWhiteBgFocusInAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {

		float scaleX = 1.1f;
		float scaleY = 1.1f;
		// Same width-based offset as the other search views; at 500 px the shift is about 8.07 px.
		float translationX = target.getWidth() * 0.05f * 0.32283464f;

		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "alpha",1f, 0.01f),
				ObjectAnimator.ofFloat(target, "scaleX",  1f, scaleX),
				ObjectAnimator.ofFloat(target, "scaleY",1.0f, scaleY),
				ObjectAnimator.ofFloat(target, "translationX", 0, translationX)
		);
	}
}
