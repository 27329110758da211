/*
 * Base for the database jobs in this package: run calls the subclass's execute only while the
 * shared EventDatabase is enabled. Any Throwable is logged under the tag and reported, so a
 * failing job never propagates to the thread that runs it.
 */
package com.tencent.odk.client.iostat;

import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.OdkLogger;

abstract class BaseJob implements Runnable {
    private String tag;
    final EventDatabase dao;

    public abstract void execute();

    public BaseJob(EventDatabase eventDatabase,String name) {
        this.dao = eventDatabase;
        this.tag = "";
        this.tag += name;
        // The trailing space separates the name from the exception text that run appends, giving
        // reports like "Name java.lang.Exception...".
        this.tag += " ";
    }

    @Override
    public void run() {
        try {
            // 仅在数据库可用时执行任务
            if(dao.enabled){
                execute();
            }
        } catch (Throwable th) {
            OdkLogger.logErrorWithThrowable(this.tag, th);
            // The report carries code 7003 and the current stored-event count.
            ExceptionReportManager.getInstance(StatCore.getContext()).handleException(th,7003,this.tag + th.toString(), this.dao.eventCount.get());
        }
    }
}
