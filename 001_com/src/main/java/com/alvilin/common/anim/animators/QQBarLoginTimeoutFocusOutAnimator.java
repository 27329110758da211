package com.alvilin.common.anim.animators;

import app.animation.property.PropertyAnimators;
import app.util.display.ScaleUtil;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class QQBarLoginTimeoutFocusOutAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {
		
		// Brings the 5 dp focus-in shift back to 0; alpha is left untouched.
		getAnimatorAgent().playTogether(
				PropertyAnimators.create(target, "translationX",
						ScaleUtil.dpToPx(5), 0)
		);
	}
}
