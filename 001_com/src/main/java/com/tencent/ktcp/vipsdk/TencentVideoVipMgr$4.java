/*
 * Worker-thread job that builds the VIP-info URL from the stored account, fetches it, and passes
 * the response to parseOttVipInfo. That method reports to the static ottVipInfoListener set by
 * getOttVipInfo.
 */
package com.tencent.ktcp.vipsdk;

import android.util.Log;

class TencentVideoVipMgr$4 implements Runnable {
	private final String source;
	private final int vendorPlatform;
	private final AccountBaseInfo info;

	TencentVideoVipMgr$4(String source, int vendorPlatform, AccountBaseInfo info) {
		this.source = source;
		this.vendorPlatform = vendorPlatform;
		this.info = info;
	}

	public void run() {
		String str = TencentVideoVipMgr.buildOttVipInfoUrl(this.source, this.vendorPlatform, this.info);
		// Masks the token in the log by replacing the exact "&access_token=" fragment that
		// buildOttVipInfoUrl wrote.
		Log.d("TencentVideoVipMgr", "viptUrl :" + str.replace("&access_token=" + this.info.accessToken, "&access_token=***"));
		String jsonStr = VipSdkUtil.fetchUrl(str);
		TencentVideoVipMgr.parseOttVipInfo(jsonStr, TencentVideoVipMgr.appContext);
	}
}
