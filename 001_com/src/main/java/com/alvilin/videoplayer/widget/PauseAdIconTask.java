/*
 * Runnable that starts the pause ad view's download icon animation when run.
 */
package com.alvilin.videoplayer.widget;

class PauseAdIconTask implements Runnable {
    final PauseAdView pauseAdView;

    PauseAdIconTask(PauseAdView p) {
        pauseAdView = p;
    }

    @Override
    public void run() {
        pauseAdView.startDownloadIconAnimate();
    }
}
