package com.alvilin.videoplayer.widget;

import android.view.animation.Animation;

/** Once the bar has slid in on pause, cross-fades the state icon to the pause icon. */
class PauseAnimListener implements Animation.AnimationListener {
    final BottomView bottomView;

    PauseAnimListener(BottomView view) {
        bottomView = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        bottomView.startPauseAnima();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
