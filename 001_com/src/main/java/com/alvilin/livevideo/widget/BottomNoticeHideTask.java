package com.alvilin.livevideo.widget;

import android.view.View;

/**
 * Hides the bottom notice with its out animation, unless the notice was asked to show again
 * meanwhile.
 */
class BottomNoticeHideTask implements Runnable {
    final VideoStateView stateView;

    BottomNoticeHideTask(VideoStateView videoStateView) {
        this.stateView = videoStateView;
    }

    @Override
    public void run() {
        if (!this.stateView.mShow) {
            this.stateView.mBottomNotice.startAnimation(this.stateView.mAnimOut);
            this.stateView.mBottomNotice.setVisibility(View.GONE);
        }
    }
}
