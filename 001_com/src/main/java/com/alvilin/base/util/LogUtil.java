package com.alvilin.base.util;

import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.umeng.analytics.MobclickAgent;

public class LogUtil {

	private static boolean LOGV = true;
	private static boolean LOGD = true;
	private static boolean LOGI = true;
	private static boolean LOGW = true;
	private static boolean LOGE = true;
	
	private static final String REPORT_TAG = "Report";
	private static final String PROCESS_TAG = "Process";
	private static final String STATE_TAG = "State";

	public static void t(final String tag , final String msg)
	{
	    // Gated by ApplicationInfo.DEBUG rather than LOGV, so this can stay silent while v() logs.
	    if(ApplicationInfo.DEBUG){
	        Log.v(tag, msg);
	    }
	}
	public static void v(final String tag , final String msg)
	{
		if(LOGV){
			Log.v(tag, msg);
		}
	}
	public static void d(final String tag , final String msg)
	{
		if(LOGD){
			Log.d(tag, msg);
		}
	}
	public static void i(final String tag , final String msg)
	{
		if(LOGI){
			Log.i(tag, msg);
		}
	}
	public static void w(final String tag , final String msg)
	{
		if(LOGW){
			Log.w(tag, msg);
		}
	}
	public static void e(final String tag , final String msg)
	{
		if(LOGE){
			Log.e(tag, msg);
		}
	}
	
	/**
	 * The message is dropped when LOGE is off, but the error is still reported; any Throwable
	 * thrown while reporting is swallowed.
	 */
	public static void r(Throwable throwable, final String msg)
	{
        try {
            e(REPORT_TAG, msg);
            MobclickAgent.reportError(ApplicationInfo.sContext, throwable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}

	// The same levels under the longer names some callers use (also through Logger).
	public static void debug(final String tag, final String msg) {
		d(tag, msg);
	}
	public static void info(final String tag, final String msg) {
		i(tag, msg);
	}
	public static void warn(final String tag, final String msg) {
		w(tag, msg);
	}
	public static void error(final String tag, final String msg) {
		e(tag, msg);
	}
	public static void log(final String tag, final String msg) {
		d(tag, msg);
	}
	/** Logged whatever the level switches say. */
	public static void always(final String tag, final String msg) {
		Log.i(tag, msg);
	}
	/** Verbose, and only in debug mode, like t. */
	public static void logVerboseInDebug(final String tag, final String msg) {
		t(tag, msg);
	}
	/** A step of a longer process, under one tag. */
	public static void processLog(final String msg) {
		i(PROCESS_TAG, msg);
	}
	/** A change of a player or screen state, under one tag. */
	public static void stateLog(final String msg) {
		i(STATE_TAG, msg);
	}
	public static StringBuilder builder(final String start) {
		return new StringBuilder(start);
	}
	/** The message followed by the throwable, as an error. */
	public static void logException(Throwable throwable, StringBuilder msg, final String tag) {
		e(tag, msg.append(throwable).toString());
	}
}
