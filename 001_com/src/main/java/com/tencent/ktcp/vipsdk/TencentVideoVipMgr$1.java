/*
 * Flips the stored account's isExpired flag from "0" to "1" once more than expireSeconds whole
 * seconds have passed since its saved timestamp, then saves it back.
 */
package com.tencent.ktcp.vipsdk;

import android.content.Context;

class TencentVideoVipMgr$1 implements Runnable {
	private Context context;

	public void run() {
		AccountDbHelper dbHelper = AccountDbHelper.getInstance(this.context);
		AccountBaseInfo info = dbHelper.getAccountInfo();
		if ((info != null) && (info.isExpired.equals("0")) && ((System.currentTimeMillis()) / 1000L - (info.timestamp) / 1000L > TencentVideoVipMgr.expireSeconds)) {
			info.isExpired = "1";
			dbHelper.saveAccount(info);
		}
	}
}
