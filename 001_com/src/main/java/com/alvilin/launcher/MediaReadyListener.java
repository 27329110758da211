/*
 * When the media SDK reports ready, caches the launch intent in mCacheIntent and runs the
 * SDK-ready job with it, reporting page-entry statistics with 2 before and 1 after.
 */
package com.alvilin.launcher;

import com.alvilin.media.tencent.TencentMedia;

class MediaReadyListener implements TencentMedia.OnMediaReadyListener {
    final VipWebViewActivity activity;

    MediaReadyListener(VipWebViewActivity _activity) {
        super();
        activity = _activity;
    }

    @Override
    public void onMediaReady() {
        activity.UMEnterPayPageStatics(2);
        activity.mCacheIntent = activity.getIntent();
        activity.doJobWhenSdkReady(activity.mCacheIntent);
        activity.UMEnterPayPageStatics(1);
    }
}
