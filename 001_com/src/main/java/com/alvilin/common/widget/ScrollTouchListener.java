package com.alvilin.common.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touch events to the scroll view's gesture detector.
 */
class ScrollTouchListener implements View.OnTouchListener {
    final HorizontalListView scrollView;

    ScrollTouchListener(HorizontalListView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * The detector's result is returned. When it is false, the view's own onTouchEvent still runs.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return scrollView.mGestureDetector.onTouchEvent(event);
    }
}
