/*
 * Mirrors the zoom-in animation: a view scales back, by default from 1.1 to 1, while it moves from
 * a chosen vertical offset back to 0.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class ZoomScaleOutAnimator extends BaseViewAnimator {

    private float mXFromScale = (1.10f);
    private float mXToScale = 1;
    private float mYFromScale = (1.10f);
    private float mYToscale = 1;
    /**
     * Start offset for translationY, which always ends at 0; for example, 30 moves the view up
     * from 30 to 0.
     */
    private float mTranslationY = 0;

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", mXFromScale, mXToScale),
                ObjectAnimator.ofFloat(target, "scaleY", mYFromScale, mYToscale),
                ObjectAnimator.ofFloat(target, "translationY", mTranslationY, 0));
    }

    public void setXScale(float scaleFrom, float scaleTo) {
        mXFromScale = scaleFrom;
        mXToScale = scaleTo;
    }

    public void setYScale(float scaleFrom, float scaleTo) {
        mYFromScale = scaleFrom;
        mYToscale = scaleTo;
    }

    public void setYTranslation(float translationY) {
        mTranslationY = translationY;
    }
}
