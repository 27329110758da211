package com.alvilin.livevideo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Redraws the actor row when an item's focus animation ends, so the scaled item's parts outside
 * its bounds are cleared.
 */
class EllipsisAnimatorEndListener extends AnimatorListenerAdapter {
    final HorizontalEllipsisControlView view;

    EllipsisAnimatorEndListener(HorizontalEllipsisControlView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.invalidate();
    }
}
