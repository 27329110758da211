package com.alvilin.videoplayer.widget;

import android.view.animation.Animation;

/**
 * The seek icon fades in (no second seek cross-fade starts meanwhile) and stays 2 s before the
 * play or pause icon comes back.
 */
class SeekAlphaListener extends StateAlphaListener {
    final int resId;

    SeekAlphaListener(BottomView view, int resId) {
        super(view);
        this.resId = resId;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        bottomView.mSeekAnimaStarted = true;
    }

    @Override
    void showStateIcon() {
        bottomView.mSeekAnimaStarted = false;
        bottomView.setCurrentStateDrawable(resId);
        if (bottomView.mTaskHandler != null) {
            bottomView.mTaskHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }
}
