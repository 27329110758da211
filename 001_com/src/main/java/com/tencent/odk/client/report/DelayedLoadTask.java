/*
 * Runs on the manager's executor to open the exception database into the manager's shared field.
 * It sends stored reports right away when the network monitor reports a known network. It then
 * registers the manager's listener so that later network changes also trigger sending.
 */
package com.tencent.odk.client.report;

import com.tencent.odk.client.service.report.NetworkMonitor;
import com.tencent.odk.client.utils.OdkLogger;

class DelayedLoadTask implements Runnable{
    final ExceptionReportManager manager;

    DelayedLoadTask(ExceptionReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            manager.exceptionDb = ExceptionDatabase
                    .getInstance(manager.context);
            NetworkMonitor nm = NetworkMonitor
                    .getInstance(manager.context);
            if (nm.isNetworkKnown()) {
                (new StoredExceptionSender(manager.exceptionDb)).run();
            }
            nm.addListener(manager.sendListener);
        } catch (Throwable e) {
            OdkLogger.logErrorWithThrowable("ExceptionReportManager DelayedLoad",
                    e);
        }
    }
}
