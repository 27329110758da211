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
	
	
	
}
