package com.tencent.odk.client.report;

import android.content.Context;

/**
 * An error of the local event store (type 2 report), sent with the number of events the store
 * held at that time.
 */
public class TimedExceptionJob extends ExceptionHandleJob {

    private long dbCount;

    public TimedExceptionJob(Context context, Throwable throwable, int errorCode, String threadName,
                             String errorMsg, long dbCount) {
        super(context, throwable, errorCode, threadName, errorMsg, 2);
        this.dbCount = dbCount;
    }

    @Override
    protected StringBuilder buildReportData(Context context, String errorTrace, String errorMsg,
                                            String threadName, int errorCode, int errorType) {
        return super.buildReportData(context, errorTrace, errorMsg, threadName, errorCode, errorType)
                .append("&db_count=").append(dbCount);
    }
}
