package com.alvilin.livevideo.widget;

import android.view.View;

/**
 * Redraws a view; posted so that the redraw runs after the current update has finished.
 */
final class InvalidateRunnable implements Runnable {
    private final View view;

    InvalidateRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
