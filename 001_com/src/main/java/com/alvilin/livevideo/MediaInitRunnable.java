/*
 * Starts asynchronous Tencent media setup for a ProgramInfoActivity, creating the activity's
 * MediaReadyListener only once and reusing it on later runs, so the ready callback reaches that
 * activity.
 */
package com.alvilin.livevideo;

import com.alvilin.media.tencent.TencentMedia;

class MediaInitRunnable implements Runnable{
    final ProgramInfoActivity activity;
    
    MediaInitRunnable(ProgramInfoActivity activity) {
        
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (activity.mMediaListener == null) {
            activity.mMediaListener = new MediaReadyListener(this);
        }
        TencentMedia.asyncInitMedia(activity.mMediaListener);
    }

}
