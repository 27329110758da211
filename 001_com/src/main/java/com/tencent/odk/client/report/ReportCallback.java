package com.tencent.odk.client.report;

import com.tencent.odk.client.utils.HttpCallback;

/**
 * Turns the HTTP result of a ReportJob into its onSuccess (status 200) or onFailure.
 */
class ReportCallback implements HttpCallback {

    final ReportJob job;

    ReportCallback(ReportJob job) {
        this.job = job;
    }

    @Override
    public void onResult(int code, String result, Throwable throwable) {
        if (code == 200) {
            job.onSuccess();
        } else {
            job.onFailure();
        }
    }
}
