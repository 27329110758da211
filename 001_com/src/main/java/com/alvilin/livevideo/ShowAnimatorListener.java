package com.alvilin.livevideo;

import android.animation.ValueAnimator;

/**
 * Fades the recommend list's background image with the animator's value.
 */
class ShowAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final NewRecommendListActivity activity;

    ShowAnimatorListener(NewRecommendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.mImageView.setAlpha((Float) animation.getAnimatedValue());
    }
}
