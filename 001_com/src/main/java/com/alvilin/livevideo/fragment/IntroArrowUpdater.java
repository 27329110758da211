/*
 * Shows the intro arrow only while the intro scroll view can still scroll down, and hides it
 * otherwise.
 */
package com.alvilin.livevideo.fragment;

import android.view.View;

class IntroArrowUpdater implements Runnable {
    final VideoInfoFragment fragment;

    IntroArrowUpdater(VideoInfoFragment f) {
        this.fragment = f;
    }
    @Override
    public void run() {
        fragment.mIntroArrow.setVisibility(fragment.mProgramIntroScrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
