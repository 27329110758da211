package com.tencent.odk.client.service.report;

import android.content.Context;

import com.tencent.odk.client.utils.HttpCallback;
import com.tencent.odk.client.utils.OdkLogger;

/**
 * Result of the stored-record count report. A 200 marks today's report as done, so
 * BossReportCountTask is not sent again until the next day.
 */
class BossReportCallback implements HttpCallback {

    private final Context context;
    private final String params;

    BossReportCallback(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    @Override
    public void onResult(int code, String result, Throwable throwable) {
        if (code == 200) {
            StatCore.getInstance(context).markResendTime();
        } else {
            OdkLogger.logWarn("send record num failed, code " + code + " , params " + params);
        }
    }
}
