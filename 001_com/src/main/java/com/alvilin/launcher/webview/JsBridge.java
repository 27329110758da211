/*
 * Defines the methods a page's JavaScript can call once an implementation is added to a WebView:
 * logging, login and payment results, user and device queries, page navigation and unlocking. Only
 * the methods marked @JavascriptInterface are reachable from scripts on newer Android versions.
 */
package com.alvilin.launcher.webview;

import android.webkit.JavascriptInterface;

/**
 *
 * 与js交互接口。
 */
public interface JsBridge {

    @JavascriptInterface
    public void log(String text);

    @JavascriptInterface
    public void onLogin(String json);

    @JavascriptInterface
    public void onPay(String json);

    /**
     * The getters return their data to the calling script as strings.
     */
    @JavascriptInterface
    public String getUserInfo();

    @JavascriptInterface
    public String getDeviceInfo();

    @JavascriptInterface
    public String getDeviceId();

    @JavascriptInterface
    public void setInfo(String param, String urlEn, String urlZh);

    @JavascriptInterface
    public void startPushServer();

    @JavascriptInterface
    public void closePage();
    
    @JavascriptInterface
    public void jumpAppPage(int third, String param);
    
    @JavascriptInterface
	public void writePayInfo(String openid, int pay_type, String payToken);
    
    @JavascriptInterface
	public void unLock();
}
