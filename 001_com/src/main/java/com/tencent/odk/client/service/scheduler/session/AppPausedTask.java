/*
 * Runnable that closes the current foreground stretch of the session at a pause time. It records
 * lastPausedTime and saves the session as a timed SessionEvent through StatCore.saveTimedEvent.
 */
package com.tencent.odk.client.service.scheduler.session;

import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.service.event.SessionEvent;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.OdkLogger;

class AppPausedTask implements Runnable{

	final SessionManager owner;
	final long timestamp;

	@Override
	public void run() {
		try{
			// Written first, so SessionManager.isSessionTimeout measures later resumes from this
			// pause.
			owner.lastPausedTime = timestamp;
			// Whole seconds since the session last resumed. For example, a resume at 10,000 ms and
			// a pause at 75,500 ms give 65, which is added to the total and stored as this
			// stretch's duration.
			long duration = (timestamp - owner.currentSession.getResumeTime())/1000;
			owner.currentSession.setTotalDuration((int) (owner.currentSession.getTotalDuration()+duration));
			owner.currentSession.setDuration((long) (int) duration);
			owner.currentSession.setPauseTime(timestamp);
			owner.currentSession.setEndTime(timestamp);
			owner.currentSession.setStatus(2);
			owner.currentSession.setAction(3);
			SessionEvent sessionEvent = new SessionEvent(owner.context, owner.currentSession.getSessionId(), owner.currentSession);
			String payload = sessionEvent.toJsonString();
			StatCore.getInstance(owner.context).saveTimedEvent(sessionEvent.getTimestamp(), payload);
		}catch(Exception e){
			OdkLogger.logErrorWithThrowable("handleAppPaused", e);
			ExceptionReportManager.getInstance(owner.context)
			.handleException(e, 8001, "handleAppPaused error : "+e.toString());
		}
	}

	AppPausedTask(SessionManager manager, long time) {
		owner = manager;
		timestamp = time;
	}
	
}
