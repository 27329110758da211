/*
 * Media-ready callback that CrashHandler passes when it starts media initialisation after an early
 * crash; it only logs an error-level message.
 */
package app.crash;

import com.alvilin.base.util.LogUtil;
import com.alvilin.media.tencent.TencentMedia;

class CrashMediaReadyListener implements TencentMedia.OnMediaReadyListener {

        CrashMediaReadyListener(CrashHandler crashhandler) {
        }

    @Override
    public void onMediaReady() {
        LogUtil.e("CrashHandler", "VM shutting down, reInit sdk.");
    }
}
