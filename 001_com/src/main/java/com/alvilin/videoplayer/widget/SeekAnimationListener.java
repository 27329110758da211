/*
 * Animation listener that, when an animation ends, starts the bottom view's seek animation at the
 * position fixed at construction, chaining one after the other; start and repeat events are
 * ignored.
 */
package com.alvilin.videoplayer.widget;

import android.view.animation.Animation;

class SeekAnimationListener implements Animation.AnimationListener {
    final BottomView bottomView;
    final int seekPosition;

    SeekAnimationListener(BottomView view, int p) {
        bottomView = view;
        seekPosition = p;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        bottomView.startSeekAnima(seekPosition);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }
}
