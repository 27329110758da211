/*
 * Runnable that replays a page resume on the executor by calling
 * SessionManager.handleActivityResume with the captured page and time.
 */
package com.tencent.odk.client.service.scheduler.session;

class PageResumeTask implements Runnable{
	
	final String pageName;
	final long time;
	final SessionManager owner;

	PageResumeTask(SessionManager manager, String page, long timestamp)	{
		owner = manager;
		pageName = page;
		time = timestamp;
	}
	
	@Override
	public void run() {
		owner.handleActivityResume(pageName, time);
	}

}
