package com.alvilin.livevideo.widget;

import android.view.View;

/**
 * Shows the state view again once the page has scrolled back to its top part.
 */
class DelayedScrollRunnable implements Runnable {
    final ProgramInfoScrollView scrollView;

    DelayedScrollRunnable(ProgramInfoScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.mStateView.setVisibility(View.VISIBLE);
    }
}
