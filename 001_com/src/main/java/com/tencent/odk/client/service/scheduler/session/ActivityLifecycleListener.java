/*
 * Lifecycle callbacks that feed SessionManager. Resume and pause flip activityResumed and queue
 * page tasks named by the activity's class. Start and stop track startedActivityCount, posting an
 * app-start task when a start finds it at 0 and an app-pause task when a stop leaves it at 0.
 */
package com.tencent.odk.client.service.scheduler.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.utils.OdkLogger;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks{
	final SessionManager owner;

	ActivityLifecycleListener(SessionManager ownr){
		owner = ownr;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}
	
	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}

	@Override
	public void onActivityPaused(Activity activity) {
		try{
			
			// Cleared before the null check, so a pause still counts when there is no activity to
			// name.
			owner.activityResumed.compareAndSet(true, false);
			
			if(activity== null){
				return;
			}
			String pageName = activity.getClass().getName();
			
			owner.handlePagePaused(pageName, System.currentTimeMillis());
			
		} catch (Throwable e) {
			OdkLogger.logErrorWithThrowable("onActivityPaused", e);
			ExceptionReportManager.getInstance(owner.context)
			.handleException(e, 8001, "onActivityPaused error : "+e.toString());
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		try{
			
			owner.activityResumed.compareAndSet(false, true);
			
			if(activity== null){
				return;
			}
			String pageName = activity.getClass().getName();
			owner.handlePageResumed(pageName, System.currentTimeMillis());
			
		}catch (Throwable e) {
			OdkLogger.logErrorWithThrowable("onActivityResumed", e);
			ExceptionReportManager.getInstance(owner.context)
			.handleException(e, 8001, "onActivityResumed error : "+e.toString());
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		// The initial -1 is lifted to 0 only after this check, so the very first start seen posts
		// no app-start task.
		if(owner.startedActivityCount.get() == 0)
		{
			owner.postAppStart(System.currentTimeMillis());
		}
		owner.startedActivityCount.compareAndSet(-1, 0);
		owner.startedActivityCount.getAndIncrement();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		owner.startedActivityCount.compareAndSet(-1, 0);
		owner.startedActivityCount.getAndDecrement();
		// A stop cannot push the count below 0: from 1, or from an unmatched 0, it ends at 0 and
		// posts the app-pause task.
		if(owner.startedActivityCount.get() < 0)
		{
			owner.startedActivityCount.getAndIncrement();
		}
		if(owner.startedActivityCount.get() == 0)
		{
			owner.postAppPause(System.currentTimeMillis());
		}
	} 
}
