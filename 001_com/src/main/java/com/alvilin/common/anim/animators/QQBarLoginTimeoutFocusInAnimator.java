/*
 * Shifts translationX from the view's current value to ScaleUtil.dpToPx(5), with no alpha change.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;
import app.display.scale.ScaleUtil;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class QQBarLoginTimeoutFocusInAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {
		
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "translationX",ScaleUtil.dpToPx(5))
		);
	}
}
