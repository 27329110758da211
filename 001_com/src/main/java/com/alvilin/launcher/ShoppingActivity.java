/*
 * Hosts a full-screen WebView shopping page. init reads the source URL, redirect target and
 * referer from the launching Intent, appends device and region query parameters, encodes the
 * result and loads it. ShoppingWebClient keeps navigation inside the WebView and records load and
 * error state in volatile flags. onBackPressed reads those flags to choose between stepping back
 * through WebView history and passing the back key to the page as a synthetic keydown. A page
 * closes the activity by navigating to EXIT_URL or by calling appcallback.onBackResult.
 */
package com.alvilin.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.widget.LoadingView;

import app.account.AccountApi;

/**
 * 购物页面
 */
public class ShoppingActivity extends AlvilinActivity {
    private static final String TAG = "ShoppingActivity";

    private static final String KEY_REDIRECT_TO = "redirect_to";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_REGION = "region";
    private static final String KEY_REFERER = "referer";

    private static final int SUCCEED = 1;
    private static final int FAILED = 0;

    /**
     * Matched by exact string equality in shouldOverrideUrlLoading, so a URL with any extra query
     * or trailing slash is loaded as an ordinary page.
     */
    private static final String EXIT_URL = "xxx://exit";
    /**
     * These characters are left unencoded by Uri.encode in getCompleteUrl; because '%' is among
     * them, escapes already in the string are not encoded a second time.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    private volatile boolean mIsLoading = false;
    private volatile boolean mErrorOccurred = false;
    volatile boolean mTimeOut = false;
    LoadingView mLoadingView;
    WebView mWebView;
    RelativeLayout mWebContainer;
    int mLastRequestTimeStamp;
    private Handler mHandler = new ShoppingTimeoutHandler(this);

    private class ShoppingWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (EXIT_URL.equals(url)) {
                finish();
            } else {
                LogUtil.d(TAG, "load url ==>" + url);
                mLastRequestTimeStamp = (int) System.currentTimeMillis();
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.d(TAG, "onPageStarted: " + url);
            mIsLoading = true;
            // A new page start clears any earlier timeout mark, so onBackPressed treats the page
            // as loading instead.
            mTimeOut = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loading indicator shown in init is hidden only here; if no page ever finishes,
            // it stays visible.
            mLoadingView.hideLoading();
            LogUtil.d(TAG, "onPageFinished: " + url);
            mIsLoading = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.d(TAG, "onReceivedError: " + errorCode);
            // The flag stays set until a back press clears it, which sends that press to WebView
            // history.
            mErrorOccurred = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    public class JSInterface {
        @JavascriptInterface
        public void onBackResult(int result) {
            LogUtil.d(TAG, "onBackResult: " + result);
            finish();
        }
    }

    private String getPair(String key, String value) {
        StringBuilder pair = new StringBuilder();
        pair.append("&");
        pair.append(key);
        pair.append("=");
        pair.append(value);
        return pair.toString();
    }

    private String getCompleteUrl(String url,String redirectUrl, String referer) {
        String deviceId = AccountApi.getDeviceId(getApplicationContext());
        String region = com.bumptech.glide.d.g.getLocalRegion(getApplicationContext());
        String localCity = SystemUtil.getValueFromSharedPreferences(getApplicationContext(),
                "multi_process_list", "local_city");
        StringBuilder completedUrl = new StringBuilder();
        String seperator = url.contains("?")
                ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        completedUrl.append(url + seperator);
        completedUrl.append(KEY_DEVICE_ID + "=" + deviceId);
        if (StringUtil.isNotEmpty(redirectUrl)) {
            completedUrl.append(getPair(KEY_REDIRECT_TO, redirectUrl));
        }
        if (StringUtil.isNotEmpty(localCity)) {
            region = region + localCity;
        }
        if (StringUtil.isNotEmpty(region)) {
            completedUrl.append(getPair(KEY_REGION, region));
        }
        if (StringUtil.isNotEmpty(referer)) {
            completedUrl.append(getPair(KEY_REFERER, referer));
        }
        // Encodes the whole URL in one pass; for example, a space in the region becomes "%20"
        // while ':', '/', '?', '&' and '=' stay, so the query structure survives.
        return Uri.encode(completedUrl.toString(), ALLOWED_URI_CHARS);
    }

    private int getScale() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = manager.getDefaultDisplay();
        int dispWidth = disp.getWidth();
        Double val = new Double(dispWidth);
        // Scale as a percentage of a 1280-pixel-wide layout: a 1920-pixel-wide display gives 1.5,
        // which is returned as 150, and 1280 gives 100.
        Double scale = val / new Double(1280.0);
        return Double.valueOf(scale * 100d).intValue();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Intent intent) {
        mLoadingView.showLoading();
        int scale = getScale();
        String url = intent.getStringExtra("intent.extra.source_url");
        String redirectTo = intent.getStringExtra("intent.extra.redirect_to");
        if (StringUtil.isNotEmpty(redirectTo)) {
            // Pre-encoding turns any '&', '=' or '?' inside the target into %XX escapes so the
            // target stays one parameter value; since '%' is allowed, the final encode in
            // getCompleteUrl keeps these escapes intact.
            redirectTo = Uri.encode(redirectTo);
        }
        String referer = intent.getStringExtra("intent.extra.referer");
        mWebView.setBackgroundColor(0xff17191e);
        mWebView.setInitialScale(scale);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The interface and the client are attached before the first loadUrl so that the initial
        // page's callbacks and JavaScript calls already reach them.
        mWebView.addJavascriptInterface(new JSInterface(), "appcallback");
        mWebView.setWebViewClient(new ShoppingWebClient());
        if (StringUtil.isNotEmpty(url)) {
            String completedUrl = getCompleteUrl(url,redirectTo,referer);
            LogUtil.d(TAG, "load url " + completedUrl);
            mWebView.loadUrl(completedUrl);
        } else {
            mLoadingView.setInfoText(R.string.network_error_dialog_msg);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed: mTimeout = " + mTimeOut + ",mIsLoading = " + mIsLoading + ",mError = " + mErrorOccurred);
        // While a page is loading, has failed or has timed out, the back key steps through WebView
        // history and leaves the activity when there is none.
        if (mTimeOut || mIsLoading || mErrorOccurred) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
            // Only one flag is cleared per press, and a timeout is cleared before an error.
            if (mTimeOut) {
                mTimeOut = false;
            } else if (mErrorOccurred) {
                mErrorOccurred = false;
            }
        } else {
            // Otherwise the page receives the back key as a keydown event with keyCode 8, so its
            // own script decides what back means.
            mWebView.loadUrl("javascript:(function(){var customEvent = document.createEvent(\"HTMLEvents\");" +
                    "customEvent.initEvent(\"keydown\", true, true);" +
                    "customEvent.eventName = \"keydown\";" +
                    "customEvent.keyCode = customEvent.which = 8;" +
                    "document.dispatchEvent(customEvent);})();");
            // Removing all pending messages first means repeated presses leave only the latest
            // 3-second message, which carries the last navigation time as arg1.
            mHandler.removeCallbacksAndMessages(null);
            Message timeoutMsg = Message.obtain(mHandler, SUCCEED, mLastRequestTimeStamp, 0);
            mHandler.sendMessageDelayed(timeoutMsg, 3000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_layout);
        ButterKnife.bind(this);
        init(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the container's children detaches the WebView from the view tree.
        mWebContainer.removeAllViews();
    }
}
