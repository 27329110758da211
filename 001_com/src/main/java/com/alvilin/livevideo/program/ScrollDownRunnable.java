package com.alvilin.livevideo.program;

import android.view.KeyEvent;

/**
 * Runs after the top recommend row was hidden: shows the grid's selection again and lets the grid
 * handle the down key that hid the row.
 */
class ScrollDownRunnable implements Runnable {
    final ProgramScrollView scrollView;
    final KeyEvent event;

    ScrollDownRunnable(ProgramScrollView scrollView, KeyEvent event) {
        this.scrollView = scrollView;
        this.event = event;
    }

    @Override
    public void run() {
        scrollView.mGridView.hideSelected(false);
        scrollView.mGridView.onKeyDown(event.getKeyCode(), event);
    }
}
