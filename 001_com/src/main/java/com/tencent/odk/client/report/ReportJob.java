/*
 * Base for a report upload: send ignores an empty string and otherwise hands an HttpReportTask for
 * this job and URL to the shared send executor. Any failure to queue it is logged. Subclasses
 * supply the success and failure handling.
 */
package com.tencent.odk.client.report;

import android.text.TextUtils;

import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.HttpCallback;
import com.tencent.odk.client.utils.OdkLogger;

public abstract class ReportJob {
    HttpCallback callback;

    public ReportJob() {
        this.callback = new ReportCallback(this);
    }

    public void send(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            ExecutorManager.executeSendJob(new HttpReportTask(this, url));
        } catch (Throwable e) {
            OdkLogger.logErrorWithThrowable("report error sendData", e);
        }
    }

    public abstract void onSuccess();

    public abstract void onFailure();
}
