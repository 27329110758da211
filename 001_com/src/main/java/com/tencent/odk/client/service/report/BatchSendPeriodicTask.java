/*
 * Periodic Runnable that acts on ReportConfig's strategy while the network is known. Under BATCH
 * it calls scheduleBatchSend before sending one polled batch. Under INSTANT, or ONLY_WIFI when not
 * on a mobile connection, it flushes the cache through sendCachedEvents.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

class BatchSendPeriodicTask implements Runnable {
	final StatCore service;

	BatchSendPeriodicTask(StatCore aService) {
		service = aService;
	}

	@Override
	public void run() {
		try {
			if (NetworkMonitor.getInstance(StatCore.appContext).isNetworkKnown()) {
				OdkStatReportStrategy strategy = ReportConfig.getReportStrategy(StatCore.appContext);
				if (strategy == OdkStatReportStrategy.BATCH) {
					service.scheduleBatchSend();
					service.sendEvents(service.eventCache.pollBatch());
				} else if ((strategy == OdkStatReportStrategy.INSTANT ||
						( strategy == OdkStatReportStrategy.ONLY_WIFI &&(!NetworkMonitor.getInstance(StatCore.appContext).isMobileConnected())))){
					service.sendCachedEvents();
				}

			} else {
				// With no known network, the shared batchScheduled flag is cleared, and logged
				// only if it was set, before checkSend runs.
				if (service.batchScheduled.compareAndSet(true, false)) {
					OdkLogger.logDebug("cancle batch send periodic");
				}
				service.checkSend();
			}
		} catch (Throwable e) {
			OdkLogger.logErrorWithThrowable("batchSendCheckPeriodic", e);
			ExceptionReportManager.getInstance(StatCore.appContext)
					.handleException(e, 8001, "batchSendCheckPeriodic " + e.toString());
		}
	}

}
