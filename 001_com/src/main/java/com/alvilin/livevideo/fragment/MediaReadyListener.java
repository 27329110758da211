/*
 * When the media reports it is ready, calls onCreate on the fragment's main view.
 */
package com.alvilin.livevideo.fragment;

import com.alvilin.media.tencent.TencentMedia;

class MediaReadyListener implements TencentMedia.OnMediaReadyListener {
    final VideoPlayFragment fragment;

    MediaReadyListener(VideoPlayFragment f) {
        this.fragment = f;
    }
    @Override
    public void onMediaReady() {
        fragment.mMainView.onCreate();
    }
}
