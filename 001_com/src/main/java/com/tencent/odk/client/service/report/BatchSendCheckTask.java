/*
 * Runnable on the shared StatCore that first calls notifyCommitFinished and then decides whether
 * cached events go out now. With no known network, or on mobile under ONLY_WIFI, it calls
 * checkSend and releases the connection. Under BATCH or APP_LAUNCH, or with an empty cache, it
 * only releases the connection; otherwise it sends one polled batch.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

class BatchSendCheckTask implements Runnable {
	final StatCore service;

	BatchSendCheckTask(StatCore statCore) {
		service = statCore;
	}

	@Override
	public void run() {
		try {
			service.notifyCommitFinished();
			OdkStatReportStrategy strategy = StatConfig.getReportStrategy(StatCore.appContext);
			NetworkMonitor networkMonitor = NetworkMonitor.getInstance(StatCore.appContext);
			if (!networkMonitor.isNetworkKnown() ||(networkMonitor.isMobileConnected()&&strategy == OdkStatReportStrategy.ONLY_WIFI)) {
				service.checkSend();
				service.releaseConnection();
				return;
			}
			if (service.eventCache.size() == 0
					|| strategy == OdkStatReportStrategy.BATCH
					|| strategy == OdkStatReportStrategy.APP_LAUNCH) {
				service.releaseConnection();
				return;
			}

			service.sendEvents(service.eventCache.pollBatch());
		} catch (Exception e) {
			// Errors are logged and reported with code 8001 rather than escaping the run.
			OdkLogger.logErrorWithThrowable("batchSendCheckPeriodic", e);
			ExceptionReportManager.getInstance(StatCore.appContext)
					.handleException(e, 8001, "batchSendCheckPeriodic " + e.toString());
		}
	}
}
