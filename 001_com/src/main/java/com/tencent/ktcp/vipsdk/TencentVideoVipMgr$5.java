/*
 * Worker-thread job that builds the cid lookup URL, fetches it, and passes the response with its
 * own listener to parseOttVideoInfo. It therefore does not depend on shared static listener state.
 */
package com.tencent.ktcp.vipsdk;

import android.util.Log;

class TencentVideoVipMgr$5 implements Runnable {
	private final TencentVideoVipMgr.OnVideoOttIdListener listener;
	private final String source;
	private final int vendorPlatform;
	private final String cid;

	TencentVideoVipMgr$5(String source, int paramInt, String cid, TencentVideoVipMgr.OnVideoOttIdListener listener) {
		this.source = source;
		this.vendorPlatform = paramInt;
		this.cid = cid;
		this.listener = listener;
	}

	public void run() {
		String str = TencentVideoVipMgr.buildOttVideoUrl(this.source, this.vendorPlatform, this.cid);
		// This URL carries no token, so it is logged as is.
		Log.d("TencentVideoVipMgr", "videotUrl :" + str);
		String jsonStr = VipSdkUtil.fetchUrl(str);
		TencentVideoVipMgr.parseOttVideoInfo(jsonStr, TencentVideoVipMgr.appContext, this.listener);
	}
}
