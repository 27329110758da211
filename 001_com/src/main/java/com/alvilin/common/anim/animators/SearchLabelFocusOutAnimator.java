/*
 * Brings translationX from ScaleUtil.dpToPx(5) back to 0 and dims alpha from 0.75 to 0.5, undoing
 * the label's focus-in values.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;
import app.display.scale.ScaleUtil;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchLabelFocusOutAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {
		
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "translationX",
						ScaleUtil.dpToPx(5), 0),
				ObjectAnimator.ofFloat(target, "alpha", 0.75f, 0.5f)
		);
	}
}
