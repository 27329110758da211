package com.alvilin.launcher.newui.widiget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the fading-in state layer of a TopBarItem as its fade starts.
 */
class FocusFadeInListener implements Animation.AnimationListener {
    final TopBarItem item;
    final View view;

    FocusFadeInListener(TopBarItem item, View view) {
        this.item = item;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
