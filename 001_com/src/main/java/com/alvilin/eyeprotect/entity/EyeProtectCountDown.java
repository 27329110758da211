/*
 * Runs a whole-second countdown on a java.util.Timer and reports each remaining second to the
 * listener, then signals once the count passes zero. countDown starts it. cancelCountDown stops it
 * and allows a fresh start.
 */
package com.alvilin.eyeprotect.entity;

import shared.util.text.helper.LogHelper;

import com.alvilin.base.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class EyeProtectCountDown {
	
	private int mDelay = 10;
	private int mPeriod = 1000; 
	private long mInterval;
	private boolean mIsCounting = false;
	private static final String TAG = "EyeProtectCountDown";
	private Timer mTimer;
	private EyeProtectCountDownListener mCountDownListener;
	
	public interface EyeProtectCountDownListener {
		public void onCounting(long millis);
		
		public void onCountDownOver();
	}
	
	public void setInterval(int interval) {
		this.mInterval = interval;
	}
	public EyeProtectCountDown(EyeProtectCountDownListener listener) {
		this.mCountDownListener = listener;
	}
	
	/**
	 * Runs on the Timer's background thread, so both listener callbacks arrive off the UI thread.
	 * For countDown(3000) it reports 3000, 2000, 1000 and 0. The fourth tick drops mInterval to
	 * -1, which cancels the timer and then calls onCountDownOver.
	 */
	private void reduceInterval() {
		LogUtil.v(TAG, LogHelper.builder("eyeProtect ---- countdown ").append(mInterval).append("second. &&&&&&&&&").toString());
		mCountDownListener.onCounting(mInterval*1000);
		mInterval--;
		if (mInterval < 0) {
			cancelCountDown();
			mCountDownListener.onCountDownOver();
		}
	}
	public void cancelCountDown() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mIsCounting = false;
			LogUtil.v(TAG, "eyeProtect ---- cancelCountDown");
		} 
	}
	
	/**
	 * Does nothing while a count is running. millis is truncated to whole seconds, and any value
	 * from setInterval is overwritten.
	 */
	public void countDown(long millis) {
		if (!mIsCounting) {
			mInterval = millis / 1000;
			mTimer = new Timer();
			TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					reduceInterval();
				}
			};
			mTimer.scheduleAtFixedRate(task, mDelay, mPeriod);
			mIsCounting = true;
		}
	}
	
}
