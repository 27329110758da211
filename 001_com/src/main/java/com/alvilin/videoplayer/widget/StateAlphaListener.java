package com.alvilin.videoplayer.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the state icon cross-fade: the icon faded in becomes the shown state icon and the
 * fading copy is hidden.
 */
class StateAlphaListener implements Animation.AnimationListener {
    final BottomView bottomView;

    StateAlphaListener(BottomView view) {
        bottomView = view;
    }

    void showStateIcon() {
        bottomView.refreshStateIcon();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        showStateIcon();
        bottomView.mPlayStateBackView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
