/*
 * Callback that a caller implements to be told that a payment succeeded.
 */
package com.alvilin.launcher.webview;

public interface PayCallback {
	/**
	 * 支付成功回调。
	 */
	public void onPaid();
}
