/*
 * Callback for posting a stored I/O statistic; it only logs on result 200 and ignores every other
 * outcome and the throwable.
 */
package com.tencent.odk.client.iostat;

import com.tencent.odk.client.utils.HttpCallback;
import com.tencent.odk.client.utils.OdkLogger;

class IoStatSendCallback implements HttpCallback {
    final EventDatabase dao;

    // com.tencent.odk.client.utils.HttpCallback
    @Override
    public void onResult(int i, String str, Throwable th) {
        if (i == 200) {
            OdkLogger.logDebug("send one stored io stat");
        }
    }

    IoStatSendCallback(EventDatabase eventDatabase) {
        this.dao = eventDatabase;
    }
}
