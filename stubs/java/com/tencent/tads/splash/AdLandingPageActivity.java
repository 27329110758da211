// Stands in for the Tencent ad SDK's landing page, which the standby ad opens by class with the
// order's URL (AD_LANDING_PAGE_URL) and id (AD_LANDING_PAGE_OERDER): a full-screen web view of the
// URL; back closes it. A page without a URL closes at once.
package com.tencent.tads.splash;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.tads.main.SLog;

public class AdLandingPageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("AD_LANDING_PAGE_URL");
        SLog.d("AdLandingPageActivity", "order[" + getIntent().getStringExtra("AD_LANDING_PAGE_OERDER") + "]url[" + url + "]");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
