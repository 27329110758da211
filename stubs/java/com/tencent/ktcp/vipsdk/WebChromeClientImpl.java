// Stands in for the VIP SDK's page progress client: hides the loading bar once a page is loaded.
package com.tencent.ktcp.vipsdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeClientImpl extends WebChromeClient {
    private final WebBaseActivity activity;

    WebChromeClientImpl(WebBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress >= 100) {
            activity.hideLoadingBar();
        }
    }
}
