/*
 * Tracks sessions and page views and emits them as timed events through StatCore. After
 * startWatchActivity registers lifecycle callbacks, those callbacks drive the state; without them,
 * the manual pauseActivity and resumeActivity calls do. App-level work runs as tasks on the given
 * TaskExecutor. A resume within the session timeout refreshes the sub-session, and a later one
 * starts a session with a new random id. startNewSession creates currentSession.
 */
package com.tencent.odk.client.service.scheduler.session;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.service.event.PageEvent;
import com.tencent.odk.client.service.event.SessionEvent;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.TaskExecutor;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionManager{
	
	
	private static Random random = new Random();
	/**
	 * Page from the latest activity resume. Its name becomes the activity name of pages begun
	 * while an activity is resumed.
	 */
	private PageRecord resumedPage;
	/**
	 * Last page begun. Its name is the referrer of the next page, and endPage only ends a page
	 * whose name matches it.
	 */
	private PageInfo currentPage;
	/**
	 * Page sequence within a session, reset by startNewSession; the first page begun after a reset
	 * gets 1.
	 */
	private AtomicInteger pageCounter = new AtomicInteger(0);
	/**
	 * Set once lifecycle callbacks are registered; the manual pause and resume methods then do
	 * nothing.
	 */
	private volatile boolean started = false;
	
	SessionInfo currentSession;
	AtomicBoolean activityResumed = new AtomicBoolean(true);
	/**
	 * Set when a timeout task posts an app pause; the next manual resume clears it and runs
	 * handleAppResume.
	 */
	AtomicBoolean sessionPending = new AtomicBoolean(false);
	long lastPausedTime = 0;
	/**
	 * Stays at -1 until the lifecycle listener sees its first activity start.
	 */
	AtomicInteger startedActivityCount = new AtomicInteger(-1);
	Context context;
	TaskExecutor executor;

	public SessionManager(Context ctx, TaskExecutor taskExecutor)	{
		context = ctx;
		executor = taskExecutor;
	}
	
	/**
	 * register activity lifecycle callbacks
	 */
	@SuppressLint("NewApi")
	public void startWatchActivity()
	{
		int sdkVersion = Build.VERSION.SDK_INT;
		Application app = (Application) context.getApplicationContext();
		// A null application context is reported with code 1001 and registration is skipped,
		// leaving started false so the manual calls keep working.
		if(app==null){
			OdkLogger.logError("startWatchActivity failed, getApplication is null");
			ExceptionReportManager.getInstance(context)
				.handleException(null, 1001, "startWatchActivity getApplication is null , can not watch activity");
			return;
		}
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));	
		started = true;
	}
	
	/**
	 * it should be called when activity pause if there is no activity callback
	 */
	public void pauseActivity(String page, long time)
	{
		int sdkVersion = Build.VERSION.SDK_INT;
		if(started){return;}
		activityResumed.compareAndSet(true, false);
		// manual timed task
		ExecutorManager.checkExecutor.schedule(new SessionTimeoutTask(this, time), 1000L, TimeUnit.MILLISECONDS);
		handleActivityPause(page, time);
	}
	
	/**
	 * set the end time of the resumed page record, creating one if missing
	 */
	final void handleActivityPause(String page, long time)
	{
		try{
			if(resumedPage == null)
			{
				// A pause with no earlier resume still gets a record, so setEndTime always has one
				// to update.
				resumedPage =  new PageRecord(page);
				OdkLogger.logWarn("activity " + page + " no resumesd?");
			}
			resumedPage.setEndTime(time);
			if(StatConfig.isEnableAutoStatActivity()){
				endPage(page, time, null);
			}
		}catch(Exception e){
			OdkLogger.logErrorWithThrowable("handleActivityPause", e);
			ExceptionReportManager.getInstance(context)
			.handleException(e, 8001, "handleActivityPause error : "+e.toString());
		}
	}
	
	/**
	 * resume recent page record
	 */
	public void resumeActivity(String page, long time)
	{
		int sdkVersion = Build.VERSION.SDK_INT;
		if(started){return;}
		activityResumed.compareAndSet(false, true);
		// Only a resume after a timeout task has posted a pause runs the session logic; a quick
		// pause and resume skip it.
		if(sessionPending.compareAndSet(true, false))
		{
			handleAppResume(time);
		}
		handleActivityResume(page, time);
	}
	
	final void handleActivityResume(String page, long time)
	{
		try{
			PageRecord record = new PageRecord(page);
			record.setStartTime(time);
			resumedPage = record;
			if(StatConfig.isEnableAutoStatActivity()){
				beginPage(page, time, null);
			}
		}catch(Exception e){
			OdkLogger.logErrorWithThrowable("handleActivityResume", e);
			ExceptionReportManager.getInstance(context)
			.handleException(e, 8001, "handleActivityResume error : "+e.toString());
		}
	}
	
	private void updateSession(long time)
	{
		try {
			currentSession.setSubSessionId(randomId());
			currentSession.setDuration(0L);

			
			// Background gap in seconds since the last pause; for example, a pause at 100,000 ms
			// and a resume at 130,000 ms give 30.
			currentSession.setBackgroundInterval(TimeUnit.MILLISECONDS.toSeconds(time - currentSession.getPauseTime()));
			currentSession.setStatus(1);
			currentSession.setAction(1);
			currentSession.setResumeTime(time);
			
			SessionEvent sessionEvent = new SessionEvent(context, currentSession.getSessionId(), currentSession);
			StatCore.getInstance(context).trackKvEventTimed(sessionEvent.toJsonString(), sessionEvent.getTimestamp());
		} catch (Exception e) {
			OdkLogger.logErrorWithThrowable("updateSession", e);
			ExceptionReportManager.getInstance(context)
			.handleException(e, 8001, "updateSession error : "+e.toString());
		}
	}

	/**
	 * whether the app stayed paused longer than the session timeout
	 */
	private boolean isSessionTimeout(long time) {
		// For example, with a 30,000 ms timeout, a pause at 100,000 and a resume at 140,000 differ
		// by 40,000, which starts a new session.
		return (time - lastPausedTime) > StatConfig.getSessionTimoutMillis();
	}

	/**
	 * start a new session on timeout, otherwise update the current one
	 */
	final void handleAppResume(long time)
	{
		StatCore.getInstance(context).resetTrafficBase();
		if(isSessionTimeout(time))
		{
			startNewSession(false, time);
		}else{
			updateSession(time);
		}

	}
	
	final void handlePageResumed(String page, long time)
	{
		executor.execute(new PageResumeTask(this, page, time));
	}
	
	final void handlePagePaused(String page, long time)
	{
		executor.execute(new PagePauseTask(this, page, time));
	}
	
	/**
	 * it should be called when application start
	 */
	void postAppStart(long time)
	{
		executor.execute(new AppStartTask(this, time));
	}
	
	/**
	 * it should be called when application paused
	 */
	void postAppPause(long time)
	{
		executor.execute(new AppPausedTask(this, time));
	}
	
	/**
	 * generate random non-negative id
	 */
	private static long randomId()
	{
		return random.nextInt(Integer.MAX_VALUE);
	}

	public void beginPage(String attrs, long stime, Map properties){
		pageCounter.getAndIncrement();
		PageInfo page = new PageInfo(attrs);

		page.setStartTime(stime);

		page.setSequence(pageCounter.get());
		
		// page from path
		if(currentPage != null){
			page.setReferrer(currentPage.getName());
		}
		
		// page from activity
		if(resumedPage != null && activityResumed.get()){
			page.setActivityName(resumedPage.getName());
		}
		
		currentPage = page;
	}
	
	public void endPage(String page, long etime, Map properties){
		if(currentPage == null){
			OdkLogger.logWarn("no this page : "+page+" , maybe lost pageBegin?");
			return;
		}
		// A mismatched name drops the current page without an event, so a later end for the
		// dropped page finds nothing.
		if(!currentPage.getName().equals(page)){
			OdkLogger.logWarn("page : "+page+" end, but last resume page is "+currentPage.getName());
			currentPage = null;
			return;
		}
	
		// Whole seconds between begin and end; for example, 12,900 ms gives 12.
		long duration = (etime - currentPage.getStartTime())/1000;
		PageEvent pageEvent = new PageEvent(context, currentPage, duration, properties);
		StatCore.getInstance(context).trackKvEventTimed(pageEvent.toJsonString(), pageEvent.getTimestamp());
	}

	
	public long getSessionId() {
		return currentSession.getSessionId();
	}

	public void startNewSession(boolean keepSession, long time) {
		if (keepSession) {
			return;
		}
		pageCounter.set(0);
		currentPage = null;
		SessionInfo session = new SessionInfo();
		session.setSessionId(randomId());
		session.setSubSessionId(randomId());
		// The intervals are filled only once a pause has been recorded; on the first start they
		// are left unset.
		if (lastPausedTime != 0) {
			session.setIdleInterval((time - lastPausedTime)/1000);
			session.setBackgroundInterval((time - lastPausedTime)/1000);
		}
		session.setTotalDuration(0);
		session.setDuration(0L);
		session.setStartTime(time);
		session.setResumeTime(time);
		session.setStatus(1);
		session.setAction(1);
		currentSession = session;
		SessionEvent sessionEvent = new SessionEvent(context, session.getSessionId(), session);
		StatCore.getInstance(context).trackKvEventTimed(sessionEvent.toJsonString(), sessionEvent.getTimestamp());
	}
}
