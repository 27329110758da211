package com.alvilin.livevideo;

import com.alvilin.base.util.LogUtil;
import com.alvilin.media.tencent.TencentMedia;

/**
 * Once the Tencent SDK reports ready, hands the activity the program data that waited for it.
 */
class MediaInitCallback implements TencentMedia.OnMediaReadyListener {

    final ProgramInfoActivity activity;

    MediaInitCallback(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaReady() {
        LogUtil.d("ProgramInfoActivity", "media init ready.");
        activity.messageWaitProgram();
    }
}
