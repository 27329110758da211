/*
 * Runnable that drains the shared event cache according to StatConfig's report strategy. With a
 * known network it sends at once under INSTANT, defers to checkBatchSend under BATCH, and clears
 * the sendScheduled flag. Otherwise it sends at once when Wi-Fi is connected under ONLY_WIFI.
 * Failing that, it calls scheduleSend and stores one polled batch in EventDatabase.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

class CheckBufferTask implements Runnable {
	final StatCore service;

	CheckBufferTask(StatCore aService) {
		service = aService;
	}

	@Override
	public void run() {
		try {
			OdkStatReportStrategy strategy = StatConfig.getReportStrategy(StatCore.appContext);
			if (NetworkMonitor.getInstance(StatCore.appContext).isNetworkKnown()) {
				if (strategy == OdkStatReportStrategy.INSTANT) {
					service.sendCachedEvents();
				} else if (strategy == OdkStatReportStrategy.BATCH) {
					service.checkBatchSend();
				}
				if (service.sendScheduled.compareAndSet(true, false)) {
					OdkLogger.logDebug("cancel check buffer  periodic");
				}

			} else {
				if (NetworkMonitor.getInstance(StatCore.appContext).isWifiConnected() && strategy == OdkStatReportStrategy.ONLY_WIFI) {
					if (service.sendScheduled.compareAndSet(true, false)) {
						OdkLogger.logDebug("cancel check buffer  periodic");
					}
					service.sendCachedEvents();
					return;
				}
				service.scheduleSend();
				// An empty cache has nothing to store, so the database write is skipped.
				if (service.eventCache.size() == 0) {
					return;
				}
				EventDatabase.getInstance(StatCore.appContext).storeEvents(service.eventCache.pollBatch(), false);
			}
		} catch (Throwable e) {
			OdkLogger.logErrorWithThrowable("bathCheckBufferCycle", e);
			ExceptionReportManager.getInstance(StatCore.appContext)
					.handleException(e, 8001, "bathCheckBufferCycle " + e.toString());
		}

	}

}
