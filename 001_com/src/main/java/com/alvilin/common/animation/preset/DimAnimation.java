/*
 * Dims a view by animating its alpha from 1.0 down to 0.6, so it stays partly transparent once the
 * animation ends.
 */
package com.alvilin.common.animation.preset;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.alvilin.common.animation.BaseViewAnimation;

/**
 * 让View暗淡, alpha从1.0降到0.6
 */
public class DimAnimation extends BaseViewAnimation {
    /** {@inheritDoc} */
    @Override
    public final void createAnimators(View target) {
        getAnimatorSet().playTogether( //
                ObjectAnimator.ofFloat(target, "alpha", new float[] { 1, 0.6f }));
    }
}
