/*
 * Worker-thread job that asks OAuthClient.fetchAccessToken for a token using its two strings. A
 * non-empty result is saved through updateAccessToken when it differs from the second string, and
 * then reported as success. An empty or null result is reported as NETWORK_ERROR (124).
 */
package com.tencent.ktcp.vipsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

class TencentVideoVipMgr$2 implements Runnable {
	private final Context context;
	private final String token;
	private final String oldToken;
	private final TencentVideoVipMgr.OnAuthRefreshTokenListener listener;

	TencentVideoVipMgr$2(Context paramContext, String paramString1, String paramString2, TencentVideoVipMgr.OnAuthRefreshTokenListener paramOnAuthRefreshTokenListener) {
		this.context = paramContext;
		this.token = paramString1;
		this.oldToken = paramString2;
		this.listener = paramOnAuthRefreshTokenListener;
	}

	public void run() {
		String str = OAuthClient.fetchAccessToken(this.context, this.token, this.oldToken);

		if (!TextUtils.isEmpty(str)) {
			// Skips the database write when the returned string equals the second constructor
			// argument.
			if (!this.oldToken.equals(str)) {
				TencentVideoVipMgr.updateAccessToken(this.context, str);
			}

			this.listener.OnAuthRefreshTokenSuc(str);
			Log.i("TencentVideoVipMgr", "authRefreshToken: Suc");
		} else {
			this.listener.OnAuthRefreshTokenFail(124);
			Log.i("TencentVideoVipMgr", "authRefreshToken: Fail NETWORK_ERROR");
		}
	}
}
