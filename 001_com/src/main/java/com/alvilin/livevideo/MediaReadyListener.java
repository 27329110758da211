/*
 * Callback for asynchronous Tencent media setup: when the SDK reports ready, it logs and calls
 * messageWaitProgram on the activity held by its owning MediaInitRunnable.
 */
package com.alvilin.livevideo;

import com.alvilin.base.util.LogUtil;
import com.alvilin.media.tencent.TencentMedia;

class MediaReadyListener implements TencentMedia.OnMediaReadyListener{
    final MediaInitRunnable owner;
    
    MediaReadyListener(MediaInitRunnable runable) {
        
        owner = runable;
    }
    
    @Override
    public void onMediaReady() {
        LogUtil.d("ProgramInfoActivity", "tencent sdk init ready.");
        owner.activity.messageWaitProgram();
    }

}
