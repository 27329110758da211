/*
 * Worker-thread job that asks OAuthClient whether the token has expired and hands the boolean to
 * OnTokenExpiredSuc. The failure callback is never called from this job, so failures appear only
 * through the returned flag.
 */
package com.tencent.ktcp.vipsdk;

import android.content.Context;
import android.util.Log;

class TencentVideoVipMgr$3 implements Runnable {
	private final Context context;
	private final String token;
	private final TencentVideoVipMgr.OnTokenExpiredListener listener;

	TencentVideoVipMgr$3(Context paramContext, String paramString, TencentVideoVipMgr.OnTokenExpiredListener paramOnTokenExpiredListener) {
		this.context = paramContext;
		this.token = paramString;
		this.listener = paramOnTokenExpiredListener;
	}

	public void run() {
		boolean bool = OAuthClient.isTokenExpired(this.context, this.token);

		Log.i("TencentVideoVipMgr", "isTokenExpired: " + bool);
		this.listener.OnTokenExpiredSuc(bool);
	}
}
