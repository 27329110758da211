package com.alvilin.desktop;

import com.alvilin.media.tencent.TencentMedia;

/**
 * Opens the programme once the media SDK is ready, unless the splash was stopped or destroyed
 * meanwhile (isForeground is set then).
 */
class SplashMediaInitCallback implements TencentMedia.OnMediaReadyListener {
    final SplashActivity activity;

    SplashMediaInitCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaReady() {
        if (!activity.isForeground) {
            activity.jumpToPlay();
        }
    }
}
