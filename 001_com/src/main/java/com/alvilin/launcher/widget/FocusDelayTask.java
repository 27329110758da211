package com.alvilin.launcher.widget;

import android.view.View;
import android.view.ViewParent;

/**
 * Gives focus to the tile that holds the app view.
 */
class FocusDelayTask implements Runnable {

    final AppView appView;

    FocusDelayTask(AppView appview) {
        this.appView = appview;
    }

    public void run() {
        ViewParent parent = appView.getParent();
        if (parent instanceof View) {
            ((View) parent).requestFocus();
        }
    }
}
