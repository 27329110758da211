/*
 * Takes translationX from ScaleUtil.dpToPx(5) back to 0 while alpha goes from 0.5 to 1, so the
 * view ends fully opaque.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;
import app.display.scale.ScaleUtil;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class QQBarFocusOutAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {
		
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "translationX",
						ScaleUtil.dpToPx(5), 0),
				ObjectAnimator.ofFloat(target, "alpha", 0.5f, 1f));
	}
}
