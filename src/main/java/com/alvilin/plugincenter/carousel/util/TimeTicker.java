/*
 * Keeps a clock based on server time. The first read fetches the time from HttpUtil; after that, a
 * background handler thread adds 5 s to the cached value every 5 s and asks the server again every
 * 30 minutes. Failed fetches are retried sooner through a backoff. All state is static and shared
 * by every caller.
 */
package com.alvilin.plugincenter.carousel.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class TimeTicker {
	private static final String TAG = "TimeTicker";
	private static final int MSG_TIME_TICK = 1;
	private static final int MSG_SYNC_TIME = 2;
	
	private static final long SECOND_5 = 5000; // 5s
	private static final long TIME_30_MIN = 30*60*1000; // 30 min
	private static final int MAX_FAIL_COUNT = 3;
	private static long sCurrentTime;
	private static int sFailedTime = 0;

	private static TickHandler sHandler;
	
	/**
	 * Returns the cached server time. While none is held, it fetches synchronously on the caller's
	 * thread and falls back to the device clock if the fetch gives no positive value.
	 */
	public static long getCurrentTime() {
		long currentTime = 0;
		if(sCurrentTime > 0) {
			currentTime = sCurrentTime;
		} else {
			syncTimeFromServer();
			if(sCurrentTime > 0) {
				currentTime = sCurrentTime;
			} else {
				currentTime = System.currentTimeMillis();
			}
		}
		return currentTime;
	}
	
	/**
	 * Removing pending copies first means each call replaces the queued message of that kind
	 * rather than starting a second tick or sync chain.
	 */
	private static void sendMessage(int msg, long delay) {
		getHandler().removeMessages(msg);
		getHandler().sendEmptyMessageDelayed(msg, delay);
	}
	
	/**
	 * Creates the handler thread lazily on first use; every tick and scheduled resync runs on its
	 * looper.
	 */
	private static Handler getHandler() {
		if(sHandler == null) {
			HandlerThread tickThread = new HandlerThread("tick_thread");
			tickThread.start();
			sHandler = new TickHandler(tickThread.getLooper());
		}
		return sHandler;
	}
	
	static class TickHandler extends Handler {
		public TickHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_TICK:
				timeTick();
				break;
			case MSG_SYNC_TIME:
				syncTimeFromServer();
				break;
			default:
				break;
			}
		}
	}
	
	private static String getMessage(int msg) {
		String msgStr = "MSG_UNKNOWN";
		switch (msg) {
		case MSG_TIME_TICK:
			msgStr = "MSG_TIME_TICK";
			break;
		case MSG_SYNC_TIME:
			msgStr = "MSG_SYNC_TIME";
			break;
		}
		return msgStr;
	}
	
	/**
	 * On success it sets the clock, restarts the 5 s tick and schedules the next sync in 30 min;
	 * on failure it schedules a retry after getLoopDuration.
	 */
	private static synchronized void syncTimeFromServer() {
		long time = HttpUtil.getTimeFromServer();
		if (time > 0) {
			sCurrentTime = time;
			sendMessage(MSG_TIME_TICK, SECOND_5);
			Log.i(TAG, "get time : " + time);
			sendMessage(MSG_SYNC_TIME, TIME_30_MIN);
		} else {
			sendMessage(MSG_SYNC_TIME, getLoopDuration());
		}
			
	}
	
	/**
	 * Adds the same 5 s used as the delay, so the clock stays accurate only as long as messages
	 * are delivered on time.
	 */
	private static void timeTick() {
		sCurrentTime += SECOND_5;
		sendMessage(MSG_TIME_TICK, SECOND_5);
	}
	
	/**
	 * Backoff: the 1st failure waits 3 s and the 2nd waits 6 s; the 3rd resets the counter and
	 * waits 30 min, after which the cycle repeats.
	 */
	private static long getLoopDuration() {
		sFailedTime++;
		long duration = 0;
		if(sFailedTime < MAX_FAIL_COUNT) {
			duration = sFailedTime*3*1000;
		} else {
			sFailedTime = 0;
			duration = TIME_30_MIN;
		}
		return duration;
	}
}
