package com.tencent.odk.client.service.scheduler.session;

class SessionTimeoutTask implements Runnable{

	final SessionManager owner;
	private long time;

	protected SessionTimeoutTask(SessionManager manager, long timestamp)
	{
		owner = manager;
		time = timestamp;
	}
	
	@Override
	public void run() {
		// An activity resumed within the delay, so the app never left the foreground.
		if(owner.activityResumed.get()){	return;	}
		
		// compareAndSet ensures only one pause is posted per background period.
		if(owner.sessionPending.compareAndSet(false, true)){
			owner.postAppPause(time);
		}
	
	}
	

}
