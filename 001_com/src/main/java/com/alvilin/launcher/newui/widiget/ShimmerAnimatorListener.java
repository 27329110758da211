/*
 * Resets the shimmer view's position through initLocation whenever its animator ends or is
 * cancelled, and ignores start and repeat events.
 */
package com.alvilin.launcher.newui.widiget;

import android.animation.Animator;

class ShimmerAnimatorListener implements Animator.AnimatorListener {

    final ShimmerView shimmerView;

    ShimmerAnimatorListener(final ShimmerView shimmerView) {
        this.shimmerView = shimmerView;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        shimmerView.initLocation();
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        // Cancel makes the same call as end, so an interrupted sweep is reset the same way as a
        // finished one.
        shimmerView.initLocation();
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }
}
