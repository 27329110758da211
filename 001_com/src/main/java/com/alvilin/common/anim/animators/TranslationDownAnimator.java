/*
 * Moves the view from translationY 0 to a distance the caller gives. A positive distance moves it
 * down and a negative one moves it up.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

/**
 * 向下移动
 *
 */
public class TranslationDownAnimator extends BaseViewAnimator {
	
	private int mTranslationY = 0;

	/**
	 * There is no no-argument constructor, so create an instance and pass it through
	 * AnimUtil.with(BaseViewAnimator).
	 */
	public TranslationDownAnimator( int translationY) {
		this.mTranslationY = translationY;
	}

	@Override
	public void prepare(View target) {
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "translationY", 0, mTranslationY)
		);
	}

}
