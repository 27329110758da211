/*
 * Scales a view up, by default from 1 to 1.1 on both axes, while it moves vertically from 0 to a
 * chosen offset. All three animations run together.
 */
package com.alvilin.common.anim.animators;

import com.nineoldandroids.animation.ObjectAnimator;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class ZoomScaleInAnimator extends BaseViewAnimator {

    private float mXFromScale = 1;
    private float mXToScale = (1.10f);
    private float mYFromScale = 1;
    private float mYToscale = (1.10f);
    /**
     * prepare reads these fields, so a setter only changes the animation if it is called before
     * prepare.
     */
    private float mTranslationY = 0;

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", mXFromScale, mXToScale),
                ObjectAnimator.ofFloat(target, "scaleY", mYFromScale, mYToscale),
                ObjectAnimator.ofFloat(target, "translationY", 0, mTranslationY));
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
