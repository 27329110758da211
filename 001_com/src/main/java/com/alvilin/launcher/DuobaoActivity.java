/*
 * Hosts a full-screen web page and routes back presses through it. The page comes from a debug
 * file on debuggable builds, otherwise from the source_url extra. A page that loaded without a
 * timeout or error gets a synthetic keydown 8 and a delayed SUCCEED message carrying
 * mLastRequestTimeStamp. The page answers through the appcallback bridge: onBackHandled cancels
 * the message and onBackResult closes the activity. While loading, after an error or after a
 * timeout, back instead steps through web history or exits. DuobaoWebViewClient maintains the
 * loading and error flags and intercepts every navigation.
 */
package com.alvilin.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import shared.util.text.helper.LogHelper;

public class DuobaoActivity extends AlvilinActivity {

    private static final String TAG = "ShoppingActivity";

    LoadingView mLoadingView;

    WebView mWebView;

    RelativeLayout mWebContainer;

    /**
     * These flags are volatile because the bridge methods run on a WebView thread, while
     * onBackPressed reads the flags on the UI thread.
     */
    private volatile boolean mIsLoading = false;//当前网页是否正在加载

    private volatile boolean mErrorOccurred = false;//当前网页是否加载发生错误

    volatile boolean mTimeOut = false; //H5页面无响应，返回超时

    /**
     * Millisecond clock truncated to int, stamped at each intercepted navigation and carried as
     * arg1 of the SUCCEED message.
     */
    int mLastRequestTimeStamp;

    /**
     * Message what codes for mHandler. Only SUCCEED is sent in this class.
     */
    private static final int SUCCEED = 1;

    private static final int FAILED = 0;

    /**
     * A navigation to exactly this URL finishes the activity instead of loading.
     */
    private static final String EXIT_URL = "xxx://exit";

    private Handler mHandler = new DuobaoTimeoutHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
        // Binding must precede init, which uses the views that ButterKnife fills.
        ButterKnife.bind(this);
        init(getIntent());
    }

    /**
     * 在页面上派发一个 keyCode 为 8 的 keydown 事件
     * <br>var customEvent = document.createEvent('HTMLEvents');<br/>
     * customEvent.initEvent('keydown', true, true);
     * <br/>customEvent.eventName = 'keydown';<br>
     * customEvent.keyCode = customEvent.which = 8；<br/>
     * document.dispatchEvent(customEvent);<br/>
     */
    private static final String ANDROID_POST_BACK_TO_KEY_DOWN_JAVASCRIPT = "javascript:(function(){" +
            "var customEvent = document.createEvent(\"HTMLEvents\");" +
            "customEvent.initEvent(\"keydown\", true, true);" +
            "customEvent.eventName = \"keydown\";" +
            "customEvent.keyCode = customEvent.which = 8;" +
            "document.dispatchEvent(customEvent);" + "" +
            "})();";

    /**
     * 处理返回
     * <br/>
     * 1.超时、加载中或加载出错时，直接由 webView 返回，无法返回时退出页面
     * <br/>
     * 2.否则在页面上执行上述 js，并发送延时消息进行超时判断；JsBridge.onBackHandled 被调用时移除该消息
     */
    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, LogHelper.builder("onBackPressed: mTimeout = ").append(mTimeOut).append(",mIsLoading = ")
                .append(mIsLoading).append(",mError = ").append(mErrorOccurred).toString());
        // Each back press here queues its own 2000 ms message. onBackHandled and onPageStarted
        // remove all pending messages at once.
        if (!mTimeOut && !mIsLoading && !mErrorOccurred) {
            mWebView.loadUrl(ANDROID_POST_BACK_TO_KEY_DOWN_JAVASCRIPT);
            Message message = Message.obtain(mHandler, SUCCEED, mLastRequestTimeStamp, 0);
            mHandler.sendMessageDelayed(message, 2000);
        } else {
            if (!mWebView.canGoBack()) {
                super.onBackPressed();
            } else {
                mWebView.goBack();
                // Only one flag is cleared per goBack, with the timeout checked before the error.
                // A page with both flags set needs two back presses to clear them.
                if (mTimeOut) {
                    mTimeOut = false;
                } else if (mErrorOccurred) {
                    mErrorOccurred = false;
                }
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void init(Intent intent) {
        mLoadingView.showLoading();
        String url = null;
        // A non-empty debug URL overrides the intent extra. Non-debuggable builds always get an
        // empty string here.
        String debugUrl = getDebugUrl();
        if (StringUtil.isNotEmpty(debugUrl)) {
            url = debugUrl;
        } else {
            url = intent.getStringExtra("intent.extra.source_url");
        }
        mWebView.setBackgroundColor(0xFF17191E);
        // getScale returns a percentage, so a page laid out for 1280 pixels fills the display
        // width.
        mWebView.setInitialScale(getScale());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes JsBridge to page script under the name appcallback.
        mWebView.addJavascriptInterface(new JsBridge(), "appcallback");
        mWebView.setWebViewClient(new DuobaoWebViewClient());
        mWebView.setWebChromeClient(new ConsoleLogChromeClient(this));
        if (StringUtil.isNotEmpty(url)) {
            LogHelper.log("load url ", url, TAG);
            mWebView.loadUrl(url);
        } else {
            mLoadingView.setInfoText(R.string.load_error);
        }
    }

    private String getDebugUrl() {
        // Non-debuggable builds skip the file read entirely.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return "";
        }
        File file = new File("/sdcard/Debug/url");
        String url = StringUtil.getStringFromFile(file);
        LogHelper.log("getDebugUrl: ", url, TAG);
        return url;
    }


    /**
     * Display width relative to 1280 as an integer percentage. 1920 gives 150, 1280 gives 100, and
     * 720 gives 56 after truncating 56.25.
     */
    private int getScale() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // 1280是作为适配的参考
        double scale = new Double(width).doubleValue()
                / new Double(1280.0).doubleValue();
        return Double.valueOf(scale * 100d).intValue();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebContainer.removeAllViews();
    }

    public class JsBridge {

        /**
         * 以 JSON 字符串返回公共参数，供网页调用
         */
        @JavascriptInterface
        public String getParams() {
            Map<String, String> paramsMap = UrlParamsModel.getCommonParams();
            return new JSONObject(paramsMap).toString();
        }

        /**
         * web 端调用并回传返回结果
         **/
        @JavascriptInterface
        public void onBackResult(int result) {
            LogHelper.logNumber("onBackResult: ", result, TAG);
            // Any result value closes the activity. The value is only logged.
            finish();
        }

        /**
         * web端回传调用结果
         **/
        @JavascriptInterface
        public void onBackHandled() {
            LogUtil.d(TAG, "onBackHandled: ");
            // Removes every pending message, not just the one from the latest back press. The flag
            // resets below let the next back press use the script again.
            mHandler.removeCallbacksAndMessages(null);
            mIsLoading = false;
            mTimeOut = false;
        }

        /**
         * web 端调用此方法输出日志
         **/
        @JavascriptInterface
        public void log(String log) {
            LogHelper.log("JSLog--> ", log, TAG);
        }
    }

    private class DuobaoWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loader on every finish, including failed loads. mErrorOccurred is left for
            // onBackPressed to clear.
            mLoadingView.hideLoading();
            LogUtil.d(TAG, "onPageFinished: " + url);
            mIsLoading = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogHelper.log("onPageStarted: ", url, TAG);
            mHandler.removeCallbacksAndMessages(null); //移除所有处理超时的消息
            // A new page start clears any timeout but leaves an error flag set.
            mIsLoading = true;
            mTimeOut = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogHelper.logNumber("onReceivedError: ", errorCode, TAG);
            // The flag stays set until a back press navigates back in history.
            mErrorOccurred = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means this client handles all navigations. EXIT_URL
            // finishes the activity. Any other URL stamps mLastRequestTimeStamp and is loaded in
            // this same view.
            if (EXIT_URL.equals(url)) {
                finish();
            } else {
                LogHelper.log("load url ==>", url, TAG);
                mLastRequestTimeStamp = (int) System.currentTimeMillis();
                view.loadUrl(url);
            }
            return true;
        }
    }
}
