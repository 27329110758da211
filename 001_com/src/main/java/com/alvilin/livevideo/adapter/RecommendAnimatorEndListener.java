package com.alvilin.livevideo.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Invalidates the whole view tree at the start and the end of an item's focus animation, so the
 * parts drawn outside the item are redrawn too.
 */
final class RecommendAnimatorEndListener extends AnimatorListenerAdapter {
    final ProgramRecommendAdapter adapter;

    RecommendAnimatorEndListener(ProgramRecommendAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (adapter.recyclerView.getRootView() != null) {
            adapter.recyclerView.getRootView().invalidate();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (adapter.recyclerView.getRootView() != null) {
            adapter.recyclerView.getRootView().invalidate();
        }
    }
}
