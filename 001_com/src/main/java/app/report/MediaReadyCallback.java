/*
 * Once media initialisation completes, reports the power-on event without extra data.
 */
package app.report;

import com.alvilin.media.tencent.TencentMedia;

class MediaReadyCallback implements  TencentMedia.OnMediaReadyListener {
    @Override
    public void onMediaReady() {
        ReportManager.getInstance().reportEvent("app_action_poweron", null);
    }
}
