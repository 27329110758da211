/*
 * Drives WebViewActivity's loading indicator and error state from page events and handles
 * navigation itself. Each page start shows the indicator and clears mIsLoadError, and a load error
 * sets that flag. When a page finishes, the indicator is hidden, and if the flag is set, the web
 * view is replaced by the error text. Navigating to another host first removes the two native
 * JavaScript interfaces.
 */
package com.alvilin.launcher;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewActivityClient extends WebViewClient {

    final WebViewActivity activity;

    WebViewActivityClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.setLoadingVisibility(View.INVISIBLE);
        if(activity.mIsLoadError) {
            view.setVisibility(View.GONE);
            activity.mErrorTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.setLoadingVisibility(View.VISIBLE);
        activity.mIsLoadError = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A page of another site is still shown here, but without the native bridges.
        if (!isSameSite(view.getUrl(), url)) {
            // Once removed, these interfaces stay gone even if a later navigation returns to the
            // original host.
            view.removeJavascriptInterface("JavaScriptInterface");
            view.removeJavascriptInterface("OpenTV");
        }
        view.loadUrl(url);
        return true;
    }

    /**
     * Compares hosts only, ignoring case. A null URL or a null host counts as a different site.
     * For example, about:blank has no host, so any navigation from it drops the interfaces.
     */
    private static boolean isSameSite(String current, String target) {
        if (current == null || target == null) {
            return false;
        }
        String host = Uri.parse(current).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书校验失败时不继续加载
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        activity.mIsLoadError = true;
    }
}
