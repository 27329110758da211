/*
 * Turns each animated float into a horizontal offset for the shimmer view's gradient shader, then
 * asks the view to redraw.
 */
package com.alvilin.launcher.newui.widiget;

import android.animation.ValueAnimator;

class ShimmerUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ShimmerView shimmerView;

    ShimmerUpdateListener(final ShimmerView shimmerView) {
        this.shimmerView = shimmerView;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        final float evaluatedValue = (Float) animation.getAnimatedValue();
        // The offset starts one shimmer width to the left. With a width of 100 and an animated
        // value of 40, mTranslateX is -60.
        shimmerView.mTranslateX = -shimmerView.mShimmerWidth + evaluatedValue;
        // The matrix and the shader are checked separately, so a null one skips only its own step
        // and the redraw still happens.
        if (shimmerView.mGradientMatrix != null) {
            shimmerView.mGradientMatrix.setTranslate(
                    shimmerView.mTranslateX, shimmerView.mViewHeight);
        }
        if (shimmerView.mGradient != null) {
            shimmerView.mGradient.setLocalMatrix(shimmerView.mGradientMatrix);
        }
        shimmerView.invalidate();
    }
}
