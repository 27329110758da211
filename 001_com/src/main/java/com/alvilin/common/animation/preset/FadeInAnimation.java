/*
 * Fades a view in by animating its alpha from 0.4 to 1, so the view starts partly visible rather
 * than hidden.
 */
package com.alvilin.common.animation.preset;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.alvilin.common.animation.BaseViewAnimation;

/**
 * 让View淡入
 */
public class FadeInAnimation extends BaseViewAnimation {
    /** {@inheritDoc} */
    @Override
    public final void createAnimators(View target) {
        getAnimatorSet().playTogether( //
                ObjectAnimator.ofFloat(target, "alpha", new float[] { 0.4F, 1 }));
    }
}
