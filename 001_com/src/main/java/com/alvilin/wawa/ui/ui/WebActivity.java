/*
 * Shows a web page in a WebView with JavaScript enabled and keeps link navigation inside that
 * view. A loading overlay is shown at start and hidden once the page reports 100% progress. On
 * destroy the WebView stops loading, clears its cache (disk files included) and history, and is
 * destroyed.
 */
package com.alvilin.wawa.ui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.widget.LoadingView;

public class WebActivity extends Activity {
    private WebView mWebView;
    private LoadingView mLoadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wawa_activity_probleam);
        mLoadView = (LoadingView) findViewById(R.id.loading_view);
        mWebView = (WebView) findViewById(R.id.myWebView);

        mLoadView.showLoading();
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps the navigation here rather
                // than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new ProgressChromeClient());
        mWebView.loadUrl("http://static.service.example/question.html");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.stopLoading();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.destroyDrawingCache();
        // After destroy this WebView must not be used again.
        mWebView.destroy();
    }

    public final class ProgressChromeClient extends WebChromeClient {
        @Override
        public final void onProgressChanged(WebView webView, int i) {
            switch (i) {
                // Only the value 100 hides the overlay; intermediate progress values fall through
                // and change nothing.
                case 100: {
                    // hideLoading is only called while the overlay is still visible, so repeated
                    // 100 reports cause no further calls.
                    if (mLoadView.getVisibility() == View.VISIBLE) {
                        mLoadView.hideLoading();
                    }
                    break;
                }
            }
            super.onProgressChanged(webView, i);
        }
    }
}
