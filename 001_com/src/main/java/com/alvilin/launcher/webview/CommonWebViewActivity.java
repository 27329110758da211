/*
 * Hosts a WebView that opens the URL passed in the intent. It shows a loading view during the load
 * and an error text when no URL is given or loading fails. onCreate sets the layout, lets
 * ButterKnife fill the three view fields, then builds a WebViewController with a
 * CommonWebLoadListener and starts the load. Subclasses attach a JsCallback once super.onCreate
 * has returned.
 */
package com.alvilin.launcher.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.alvilin.base.R;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.ui.widget.ScaleTextView;

public class CommonWebViewActivity extends Activity {

    private static final String TAG = "CommonWebViewActivity";

    WebView mWebView;

    LoadingView mLoading;

    ScaleTextView mErrorText;

    private WebViewController mWebViewController;
    private WebLoadListener mWebLoadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alvilin_web_view_common);

        // Must follow setContentView and precede init, which uses the bound views.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        mWebViewController = new WebViewController(this, mWebView);
        mWebLoadListener = new CommonWebLoadListener(this);
        mWebViewController.setLoadListener(mWebLoadListener);
        Intent intent = getIntent();
        // The loading text feeds the loading view, and source is passed through to the controller
        // with the URL.
        String url = intent.getStringExtra("intent.extra.web_url");
        String loadingText = intent.getStringExtra("intent.extra.loading_text");
        String source = intent.getStringExtra("intent.extra.source");

        mLoading.setInfoText(loadingText);
        // Stays invisible until WebViewControllerClient.onPageStarted makes it visible.
        mWebView.setVisibility(View.INVISIBLE);

        // A null or empty URL never reaches the controller and goes straight to the error view.
        if (url == null || url.length() == 0) {
            showErrorView();
        } else {
            mWebViewController.loadUrl(url, source);
        }
    }

    /**
     * Does nothing before init has created the controller, so it only works once super.onCreate
     * has returned.
     */
    protected void setJsCallback(JsCallback callback) {
        if (mWebViewController != null) {
            mWebViewController.setPayCallback(callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        // Stops and empties the WebView (no-cache mode, cleared cache, blank page, cleared
        // history) before destroying it. The field is then nulled, so no later code may use
        // mWebView.
        mWebView.stopLoading();
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.clearCache(true);
        mWebView.loadUrl("about:blank");
        mWebView.clearHistory();
        mWebView.destroyDrawingCache();
        mWebView.destroy();
        mWebView = null;
    }

    final void showErrorView() {
        mWebView.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
    }
}
