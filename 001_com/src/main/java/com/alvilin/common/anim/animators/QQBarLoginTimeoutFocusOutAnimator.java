/*
 * Moves translationX from ScaleUtil.dpToPx(5) back to 0, starting at that offset wherever the view
 * currently sits.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;
import app.display.scale.ScaleUtil;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class QQBarLoginTimeoutFocusOutAnimator extends BaseViewAnimator {

	@Override
	protected void prepare(View target) {
		
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "translationX",
						ScaleUtil.dpToPx(5), 0)
		);
	}
}
