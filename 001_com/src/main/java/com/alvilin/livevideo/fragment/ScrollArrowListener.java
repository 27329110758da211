/*
 * On every scroll change, shows the intro arrow only while the scroll view can still scroll down,
 * and hides it otherwise.
 */
package com.alvilin.livevideo.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

class ScrollArrowListener implements ViewTreeObserver.OnScrollChangedListener {
    final VideoInfoFragment fragment;

    ScrollArrowListener(VideoInfoFragment f) {
        this.fragment = f;
    }
    @Override
    public void onScrollChanged() {
        fragment.mIntroArrow.setVisibility(fragment.mProgramIntroScrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
