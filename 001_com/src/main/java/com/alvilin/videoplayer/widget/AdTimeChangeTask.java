/*
 * Carries one ad time value and hands it to LiveVideoView.handleAdTimeChange when run.
 */
package com.alvilin.videoplayer.widget;

class AdTimeChangeTask implements Runnable {
    final LiveVideoView videoView;
    final int adTime;

    AdTimeChangeTask(LiveVideoView v, int i) {
        videoView = v;
        adTime = i;
    }

    @Override
    public void run() {
        videoView.handleAdTimeChange(adTime);
    }
}
