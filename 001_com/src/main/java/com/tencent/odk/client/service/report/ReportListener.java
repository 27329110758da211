/*
 * Network-state callback that hands each change to a NetworkChangeTask on StatCore's task queue.
 * Under INSTANT, when the status is not 3, it also asks EventDatabase to send stored events.
 */
package com.tencent.odk.client.service.report;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.iostat.EventDatabase;

class ReportListener implements NetworkStateListener {
	final StatCore service;

	ReportListener(StatCore statCore) {
		service = statCore;
	}

	@Override
	public void onNetworkStateChanged(int eventCount, int statusCode) {
		service.taskQueue.execute(new NetworkChangeTask(this, eventCount, statusCode));
		if (StatConfig.getReportStrategy(StatCore.appContext) == OdkStatReportStrategy.INSTANT
				&& statusCode != 3) {
			EventDatabase.getInstance(StatCore.appContext).sendStoredEventsIfNeeded();
		}
	}
}
