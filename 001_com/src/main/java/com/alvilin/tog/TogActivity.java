/*
 * Hosts a web page in a WebView and connects it to the app. The start URL comes from the URL
 * parameters under tog_page, with a fixed fallback. Its origin is kept so that JsBridge only hands
 * the device ID and access token to pages from that same origin. The page calls back through the
 * appcallback JavaScript object to fetch a score, device info and common parameters, or to close
 * the screen. Back presses are first offered to the page as a synthetic key event, with a delayed
 * handler message queued in case the page does not confirm. Load-state flags set by
 * TogWebViewClient decide when that step is skipped.
 */
package com.alvilin.tog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.appdownload.SplashImageHelper;
import com.alvilin.tog.utils.TogHttpUtil;
import com.alvilin.livevideo.R;
import com.alvilin.tog.bean.TogDataBean;
import com.alvilin.tog.model.ApiResponse;

import shared.util.text.helper.LogHelper;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TogActivity extends AlvilinActivity {
        private static final int FAILED = 0;
        private static final int SUCCEED = 1;
        private static final String TAG = "TogActivity";
        private static final String EXIT_URL = "xxx://exit";

        /**
         * These flags and origins are written by WebView callbacks and read from JavaScript bridge
         * calls, which WebView runs off the main thread; that is why they are volatile.
         */
        private volatile boolean mIsLoading = false;
        private volatile boolean mErrorOccurred = false;
        private volatile String mPageOrigin;
        private volatile String mCurrentOrigin;
        volatile boolean mTimeOut = false;
        /**
         * Low 32 bits of the time of the last in-page navigation, sent as arg1 of the delayed back
         * message.
         */
        int mLastRequestTimeStamp;

        LoadingView mLoadingView;
        WebView mWebView;
        RelativeLayout mWebContainer;

        public Handler mHandler = new TogHandler(this);

        /**
         * Reduces a URL to its lowercase scheme and host plus the port from Uri.getPort, which is
         * -1 when the URL names none. A URL with an explicit default port therefore gives a
         * different origin from one without a port. Returns null for null input or when the scheme
         * or host is missing, and a null origin never matches in getDeviceInfo.
         */
        private static String originOf(String url) {
            if (url == null) {
                return null;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) {
                return null;
            }
            return scheme.toLowerCase(Locale.ROOT) + "://" + host.toLowerCase(Locale.ROOT) + ":" + uri.getPort();
        }

        /**
         * Initial zoom as a percentage of a 1280-pixel-wide layout: a 1920-pixel display gives
         * 1920 / 1280 * 100 = 150, and a 1280-pixel display gives 100.
         */
        private int getScale() {
            WindowManager wm = (WindowManager) getSystemService("window");
            int width = wm.getDefaultDisplay().getWidth();
            Double val = new Double(width) / new Double(1280);
            val = val * 100d;
            return val.intValue();
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void init() {
            mLoadingView.showLoading();

            String url = UrlParamsModel.getHttpUrl("tog_page");
            if (StringUtil.isEmpty(url)) {
                url = "https://api.portal.example/index.html";
            }
            // The page origin must be set before loading, so that getDeviceInfo can compare
            // against it from the first page on.
            mPageOrigin = originOf(url);

            mWebView.setBackgroundColor(0xff17191e);
            mWebView.setInitialScale(getScale());
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // The bridge and clients are installed before loadUrl, so the first page already sees
            // appcallback and its events are tracked.
            mWebView.addJavascriptInterface(new JsBridge(), "appcallback");
            mWebView.setWebViewClient(new TogWebViewClient());
            mWebView.setWebChromeClient(new TogWebChromeClient(this));
            if (StringUtil.isNotEmpty(url)) {
                LogHelper.logConcat("load url ", url, "TogActivity");
                mWebView.loadUrl(url);
            } else {
                mLoadingView.setInfoText(R.string.tog_load_fail_tip);
            }
        }

        /**
         * Parses an ApiResponse that wraps a TogDataBean. Code 0 yields the score and stores it
         * through SplashImageHelper; any other code returns 0 and logs the code and message.
         */
        private int parseTogDataJson(String json) {
            Gson gson = new Gson();
            Type type = new TogResponseTypeToken(this).getType();
            ApiResponse<TogDataBean> data = gson.fromJson(json, type);
            int score;
            if (data.getCode() == 0) {
                score = data.getData().getScore();
                SplashImageHelper.saveScore(getApplicationContext(), score);
            } else {
                score = 0;
                Log.e(TAG, LogHelper.newBuilder("Tog parse json failed, error code is ").append(data.getCode()).append(" error msg is ").append(data.getMsg()).toString());
            }
            return score;
        }

        @Override
        public void onBackPressed() {
            LogUtil.d(TAG, LogHelper.newBuilder("onBackPressed: mTimeout = ").append(mTimeOut).append(",mIsLoading = ").append(mIsLoading).append(",mError = ").append(mErrorOccurred).toString());
            // Only a page that loaded without a timeout or an error gets the chance to handle back
            // itself. It receives a keydown event with keyCode 8, and a message is queued for 2000
            // ms later with what 1, arg1 set to the last request stamp and arg2 set to FAILED.
            // onBackHandled or a new page start removes that message.
            if ((!mTimeOut) && !(mIsLoading) && !(mErrorOccurred)) {
                String js = "javascript:(function(){var customEvent = document.createEvent(\"HTMLEvents\");customEvent.initEvent(\"keydown\", true, true);customEvent.eventName = \"keydown\";customEvent.keyCode = customEvent.which = 8;document.dispatchEvent(customEvent);})();";
                mWebView.loadUrl(js);
                Message msg = Message.obtain(mHandler, 1, mLastRequestTimeStamp, FAILED);
                mHandler.sendMessageDelayed(msg, 2000);
            } else {
                //do default action for activity
                if (!mWebView.canGoBack()) {
                    super.onBackPressed();
                } else {
                    mWebView.goBack();
                    if (mTimeOut) {
                        mTimeOut = false;
                    } else if (mErrorOccurred) {
                        mErrorOccurred = false;
                    }
                }
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.tog_layout);
            ButterKnife.bind(this);
            init();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Removes the WebView and any other children from their container when the activity is
            // torn down.
            mWebContainer.removeAllViews();
        }

        public class JsBridge {
            /**
             * Last score returned by getTogSource, starting at FAILED (0).
             */
            int mTogSource = FAILED;
            @JavascriptInterface
            public void onBackResult(int value) {
                LogHelper.logConcatInt("onBackResult: ", value, "TogActivity");
                // The page closes the activity with this call; value is only logged.
                finish();
            }

            @JavascriptInterface
            public void onBackHandled() {
                LogUtil.d(TAG, "onBackHandled: ");
                // Clearing all handler messages cancels the pending back message queued by
                // onBackPressed.
                mHandler.removeCallbacksAndMessages(null);
                mIsLoading = false;
                mTimeOut = false;
            }

            @JavascriptInterface
            public void log(String log) {
                LogHelper.logConcat("JSLog--> ", log, "TogActivity");
            }

            @JavascriptInterface
            public int getTogSource() {
                String deviceId = SplashImageHelper.getDeviceId(getApplicationContext());
                if (deviceId != null && !"".equals(deviceId)) {
                    String result = TogHttpUtil.getInstance().fetchDeviceInfo(deviceId);
                    mTogSource = parseTogDataJson(result);
                    return mTogSource;
                } else {
                    return FAILED;
                }
            }

            @JavascriptInterface
            public String getDeviceInfo() {
                // Only answers a page whose current origin equals the start page's origin. A null
                // origin, or a different scheme, host or port, yields null.
                String origin = mCurrentOrigin;
                if (origin == null || !origin.equals(mPageOrigin)) {
                    return null;
                }
                String deviceId = SplashImageHelper.getDeviceId(getApplicationContext());
                String accessKey = getApplicationContext().getSharedPreferences("tog_pref", 0)
                        .getString("tog_access_key", "");
                // The device ID and the stored access key must both be non-empty. The JSON then
                // holds deviceId and accessToken in that order, since LinkedHashMap keeps
                // insertion order.
                if (deviceId != null && !"".equals(deviceId) && accessKey != null && !"".equals(accessKey)) {
                    Map<String, String> map = new LinkedHashMap(2);
                    map.put("deviceId", deviceId);
                    map.put("accessToken", accessKey);

                    String deviceInfo = new JSONObject(map).toString();
                    log("getDeviceInfo: returned device info");
                    return deviceInfo;
                } else {
                    return null;
                }
            }

            @JavascriptInterface
            public String getParams() {
                Map<String, String> maps = UrlParamsModel.getCommonParams();
                return new JSONObject(maps).toString();
            }
        }

        private class TogWebViewClient extends WebViewClient {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (EXIT_URL.equals(url)) {
                    finish();
                } else {
                    LogHelper.logConcat("load url ==>", url, "TogActivity");
                    mLastRequestTimeStamp = (int) System.currentTimeMillis();
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogHelper.logConcat("onPageStarted: ", url, "TogActivity");
                // Recording the origin here means getDeviceInfo checks the page now loading, not
                // the start page. Clearing the handler messages drops any back message still
                // pending from the previous page.
                mCurrentOrigin = originOf(url);
                mHandler.removeCallbacksAndMessages(null);
                mIsLoading = true;
                mTimeOut = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoadingView.hideLoading();
                LogUtil.d(TAG, "onPageFinished: " + url);
                mIsLoading = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String
                    description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogHelper.logConcatInt("onReceivedError: ", errorCode, "TogActivity");
                // While this flag is set, back presses skip the page and use the WebView history.
                mErrorOccurred = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError
                    error) {
                // Pages with an invalid certificate are not loaded
                handler.cancel();
            }
        }
    }
