package com.alvilin.livevideo;

import com.alvilin.base.util.LogUtil;
import com.alvilin.media.tencent.TencentMedia;

/**
 * The favourites page starts the Tencent SDK early so a program opened from it plays sooner; it
 * only notes when the SDK is ready.
 */
class FavorMediaReadyListener implements TencentMedia.OnMediaReadyListener {

    @Override
    public void onMediaReady() {
        LogUtil.d("MyFavorActivity", "tencent sdk init ready.");
    }
}
