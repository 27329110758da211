package com.tencent.odk.client.stat;

import com.tencent.odk.client.utils.HttpCallback;
import com.tencent.odk.client.utils.OdkLogger;

/**
 * Only logs a failed upload-statistics report. The counters were already reset, so nothing is
 * resent.
 */
class StatisticsReportCallback implements HttpCallback {

    final UploadStatistics stats;

    StatisticsReportCallback(UploadStatistics stats) {
        this.stats = stats;
    }

    @Override
    public void onResult(int code, String result, Throwable throwable) {
        if (code != 200) {
            OdkLogger.logWarn("report event statistics failed, code " + code);
        }
    }
}
