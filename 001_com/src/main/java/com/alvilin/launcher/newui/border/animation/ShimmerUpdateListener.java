/*
 * Turns each animated value into the band's offset, running from -shimmerWidth up to the border
 * width, and invalidates the attached view so the band is redrawn. attachView must have set that
 * view first.
 */
package com.alvilin.launcher.newui.border.animation;

import android.animation.ValueAnimator;

class ShimmerUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ShimmerEffect shimmer;

    ShimmerUpdateListener(ShimmerEffect shimmerEffect) {
        shimmer = shimmerEffect;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = (Float) animation.getAnimatedValue();
        shimmer.translation = -shimmer.shimmerWidth + t;
        shimmer.view.invalidate();
    }

}
