package com.alvilin.common.anim.animators;

import app.animation.property.PropertyAnimators;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

/**
 * 向上移动
 */
public class TranslationUpAnimator extends BaseViewAnimator {
	
	private int mTranslationY = 0;

	/**
	 * No no-argument constructor, so pass an instance through with(BaseViewAnimator).
	 */
	public TranslationUpAnimator(int translationY) {
		this.mTranslationY = translationY;
	}

	@Override
	public void prepare(View target) {
		// Starts at the given offset and returns to 0, the reverse of TranslationDownAnimator.
		getAnimatorAgent().playTogether(
				PropertyAnimators.create(target, "translationY", mTranslationY, 0)
		);
	}

}
