package com.alvilin.launcher.widget;

import android.graphics.drawable.Drawable;

/**
 * Shows an app icon that IconLoadHandler loaded off the UI thread.
 */
class IntroArrowRunnable implements Runnable {

    final IconLoadHandler handler;
    final Drawable drawable;

    IntroArrowRunnable(IconLoadHandler handler, Drawable drawable) {
        this.handler = handler;
        this.drawable = drawable;
    }

    public void run() {
        handler.appView.mAppIconView.setImageDrawable(drawable);
    }
}
