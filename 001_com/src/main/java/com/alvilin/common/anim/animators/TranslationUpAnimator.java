/*
 * Slides the view from translationY equal to the given distance back to 0; with 40, it starts 40
 * px lower and rises into place.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

/**
 * 向上移动
 */
public class TranslationUpAnimator extends BaseViewAnimator {
	
	private int mTranslationY = 0;

	/**
	 * Needs the distance at construction, so build an instance and pass it in rather than passing
	 * the class.
	 */
	public TranslationUpAnimator(int translationY) {
		this.mTranslationY = translationY;
	}

	@Override
	public void prepare(View target) {
		getAnimatorAgent().playTogether(
				ObjectAnimator.ofFloat(target, "translationY", mTranslationY, 0)
		);
	}

}
