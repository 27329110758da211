/*
 * Turns WebView navigation events into WebLoadListener calls on the controller's jsListener,
 * reading and writing the controller's package-private fields. onPageStarted shows the view and
 * reports a start, or an error when there is no network. onReceivedError sets the controller's
 * loaded flag, which onPageFinished then reads.
 */
package com.alvilin.launcher.webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;

import shared.util.text.helper.LogHelper;

class WebViewControllerClient extends WebViewClient {

    final WebViewController controller;

    WebViewControllerClient(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogHelper.logConcat("onPageFinished: ", url, "WebViewController");

        if (controller.jsListener != null) {
            // isError is true when loaded is unset or the URL is about:blank. After
            // onReceivedError has set loaded, a normal URL finishes with isError false and then
            // gets onError.
            controller.jsListener.onLoadFinish(url, !controller.loaded || "about:blank".equalsIgnoreCase(url));
        }
        if (controller.loaded && controller.jsListener != null) {
            controller.jsListener.onError("load error");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.d("WebViewController", "onPageStarted: " + url);
        // Undoes the INVISIBLE set by CommonWebViewActivity.init.
        view.setVisibility(View.VISIBLE);
        if (SystemUtil.isNetworkConnected(controller.context)) {
            if (controller.jsListener != null) {
                controller.jsListener.onLoadStart();
            }
        } else {
            if (controller.jsListener != null) {
                controller.jsListener.onError("no network");
            }
        }
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.d("WebViewController", "onReceivedError: " + errorCode + ", error msg:" + description);
        controller.loaded = true;
        if (controller.jsListener != null) {
            controller.jsListener.onError("no network");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d("WebViewController", "shouldOverrideUrlLoading: " + url);
        // Loads each link inside this WebView and returns true, so the system does not hand it to
        // another app.
        view.loadUrl(url);
        return true;
    }
}
