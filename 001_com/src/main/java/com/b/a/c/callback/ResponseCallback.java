/*
 * Callback pair that receives a request's outcome as a string.
 */
package com.b.a.c.callback;

/** 结果回调，目前只针对“登陆”接口 */
public interface ResponseCallback {
	void onSuccess(String data);

	void onError(String data);
}
