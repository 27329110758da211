// Stands in for the VIP SDK's page client: keeps the current URL, tells the screen when a page
// starts and finishes, and shows the error text when a page fails to load.
package com.tencent.ktcp.vipsdk;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientImpl extends WebViewClient {
    private final WebBaseActivity activity;

    WebViewClientImpl(WebBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.currentUrl = url;
        activity.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.hideLoadingBar();
        activity.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppLog.error("WebBaseActivity", "page failed: " + errorCode + " " + description);
        activity.hideLoadingBar();
        WebBaseActivity.showErrorText(activity, false);
    }
}
