package com.b.a.c.login;

import com.b.a.c.callback.ResponseCallback;
import com.b.a.d.model.Request2;

/** 登录接口 */
public interface LoginCallback {
	/** 登陆 */
	void sendLogin(Request2 req, ResponseCallback callback);

	/** 通知登录结果 */
	void notifyResult(String resultMsg, String reqseqno);
}
