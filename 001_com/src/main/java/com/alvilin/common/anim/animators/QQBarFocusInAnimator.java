/*
 * Moves translationX from its current value to ScaleUtil.dpToPx(5) and raises alpha from 0.5 to 1,
 * both in one playTogether set.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;
import app.display.scale.ScaleUtil;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class QQBarFocusInAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {

		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "translationX", ScaleUtil.dpToPx(5)),
				ObjectAnimator.ofFloat(target, "alpha", 0.5f, 1f)
		);
	}
}
