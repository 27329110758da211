package com.alvilin.livevideo.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Redraws the window around the focused recommendation when its focus animation ends, so the
 * parts drawn outside the item are refreshed.
 */
final class RecommendItemCallback extends AnimatorListenerAdapter {
    final RecommendItemAdapter owner;

    RecommendItemCallback(RecommendItemAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner.focusView != null && owner.focusView.getRootView() != null) {
            owner.focusView.getRootView().invalidate();
        }
    }
}
