package com.alvilin.launcher.newui.widiget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the fading-out state layer of a TopBarItem once its fade ends.
 */
class FocusFadeOutListener implements Animation.AnimationListener {
    final TopBarItem item;
    final View view;

    FocusFadeOutListener(TopBarItem item, View view) {
        this.item = item;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
