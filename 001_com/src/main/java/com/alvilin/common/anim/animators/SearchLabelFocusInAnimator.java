package com.alvilin.common.anim.animators;

import app.animation.property.PropertyAnimators;
import app.util.display.ScaleUtil;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class SearchLabelFocusInAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {

		// Shifts right by 5 dp in pixels while alpha rises from 0.5 only to 0.75.
		getAnimatorAgent().playTogether(
				PropertyAnimators.create(target, "translationX", ScaleUtil.dpToPx(5)),
				PropertyAnimators.create(target, "alpha", 0.5f, 0.75f)
		);
	}
}
