/*
 * Moves translationX from its current value to ScaleUtil.dpToPx(5) while alpha goes from 0.5 to
 * 0.75, so the label never becomes fully opaque.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;
import app.display.scale.ScaleUtil;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchLabelFocusInAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {

		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "translationX", ScaleUtil.dpToPx(5)),
				ObjectAnimator.ofFloat(target, "alpha", 0.5f, 0.75f)
		);
	}
}
