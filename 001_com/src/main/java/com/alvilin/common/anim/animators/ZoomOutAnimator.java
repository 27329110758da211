/*
 * Shrinks both axes through 0.3 to 0 while alpha falls to 0. One alpha animator reaches 0 at the
 * middle keyframe and another over the full run.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class ZoomOutAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {
		
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "alpha", 1f, 0f, 0f),
				ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.3f, 0f),
				ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.3f, 0f),
				ObjectAnimator.ofFloat(target, "alpha", 1f, 0f)
		);
	}
	
}
