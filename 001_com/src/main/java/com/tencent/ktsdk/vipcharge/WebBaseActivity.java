/*
 * Base activity that shows a full-screen WebView page for TV devices, with concrete subclasses
 * supplying the start URL, the data behind it and the object exposed to page scripts as TVAPI.
 * onCreate calls initUI, which builds the WebView, sets shared cookies and reads per-page
 * layer-type rules before loading, unless a subclass defers loading. WebBaseHandler marshals error
 * display, loading-spinner changes, full reloads and a delayed rebuild onto the main thread. A
 * watchdog connects shouldOverrideUrlLoading, onProgressChanged and reLoadWebView: an intercepted
 * navigation that shows no progress within five seconds rebuilds the WebView. When mWebVerKey is
 * not "0", D-pad keys are forwarded to page scripts and a key-compatibility script is injected.
 */
package com.tencent.ktsdk.vipcharge;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.SDKWebSocketFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebBaseActivity extends Activity {
    /**
     * Handled by WebBaseHandler as a fresh load, loadWebView(null), which rebuilds the URL through
     * initData and makeUrl; protected so subclasses can post it.
     */
    protected static final int GET_TV_TICKET = 10001;
    /**
     * Posted five seconds after an intercepted navigation; WebBaseHandler turns it into
     * reLoadWebView, which only acts if no progress arrived in the meantime.
     */
    protected static final int WEBVIEW_RELOAD_URL = 20001;
    /**
     * Static, so it is shared by every instance and holds the base context of whichever activity
     * ran onCreate last.
     */
    protected static Context mContext = null;
    private static final String TAG = "WebBaseActivity";
    /**
     * Private what-codes understood only by WebBaseHandler.handleMessage.
     */
    private static final int MSG_SHOW_NETWORK_ERR = 0;
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDE_LOADING = 2;
    private static final int MSG_DESTROY_WEBVIEW = 1000;
    /**
     * Values passed to the page's tvOnKeyUp and tvOnKeyDown functions in place of Android D-pad
     * and Enter key codes.
     */
    private static final int WEB_KEYCODE_UP = 38;
    private static final int WEB_KEYCODE_DOWN = 40;
    private static final int WEB_KEYCODE_LEFT = 37;
    private static final int WEB_KEYCODE_RIGHT = 39;
    private static final int WEB_KEYCODE_ENTER = 13;
    protected TextView mExtraTextView;
    protected WebView mWebView;
    protected View mLoadingProgressBar;
    protected TextView mTextView;
    protected String disconnectNetworkStr;
    protected WebBaseHandler mHandler;
    protected String mCurrentUrl;
    protected SDKWebSocketFactory mSocketFactory = null;
    /**
     * When true, both onPageFinished and a progress of 100 hide the spinner; a subclass that
     * clears it must hide the spinner itself, for example through hideProgressbarAndBackground.
     */
    protected boolean mHideProgressBarWhenLoadCompleted = true;
    /**
     * Placeholders only; getScreenParam overwrites both from the display metrics during onCreate.
     */
    protected int mScreenWidth = 1080;
    protected int mScreenHeight = 1920;
    /**
     * Last URL passed to shouldOverrideUrlLoading; reLoadWebView loads it into the rebuilt
     * WebView.
     */
    private String mReLoadUrl;
    private FrameLayout mWebViewContainer;
    /**
     * True between an intercepted navigation and the first progress above zero; loadWebView also
     * clears it, which turns any pending reload message into a no-op.
     */
    private boolean mIsOverrideUrl = false;
    /**
     * When true, initUI does not load anything and the subclass must call loadWebView itself; it
     * has to be set before onCreate runs initUI.
     */
    protected boolean mIsLoadWebViewBySelf = false;
    /**
     * "0" disables script injection and key forwarding; "1" forwards arrow keys and consumes them;
     * "2" also forwards Enter and D-pad center. It stays "0" unless onPageFinished reads the
     * setting on API 17 or lower.
     */
    private String mWebVerKey = "0";
    /**
     * Appended to by each initDeviceFunctionLayerType call and never cleared, so a rebuild in
     * reLoadWebView adds the parsed rules again.
     */
    private ArrayList<PageLayerType> mPageLayerTypes = new ArrayList<PageLayerType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext must be set before initUI, because initUI resolves the layout id through it.
        // The handler is created last; the client callbacks that post to it arrive on the main
        // thread after onCreate returns.
        super.onCreate(savedInstanceState);
        TVCommonLog.i(TAG, "### onCreate: " + this);
        mContext = getBaseContext();
        getWindow().getDecorView().setSystemUiVisibility(0x00000001);
        getScreenParam();
        initUI();
        mHandler = new WebBaseHandler(this);
    }


    protected void getScreenParam() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initUI() {
        setContentView(ResourceUtil.getLayoutId(mContext, "kttv_vipcharge_layout_charge_activity"));
        mWebViewContainer = (FrameLayout) findViewById(ResourceUtil.getId(this, "webview_container"));
        mLoadingProgressBar = findViewById(ResourceUtil.getId(this, "kttv_vipcharge_base_preparing_progress_bar"));
        mTextView = (TextView) findViewById(ResourceUtil.getId(this, "kttv_vipcharge_base_error_text"));
        mExtraTextView = (TextView) findViewById(ResourceUtil.getId(this, "kttv_vipcharge_base_error_extra_text"));

        createWebViewSettingCookie();
        initDeviceFunctionLayerType();

        // The spinner stays visible until onPageFinished, progress 100 or an explicit hide
        // message.
        showLoadingProgress();
        if (!mIsLoadWebViewBySelf) {
            loadWebView(null);
        }
    }

    private void createWebViewSettingCookie() {
        // A new WebView is created on every call, including each rebuild in reLoadWebView, and
        // fills the container.
        mWebView = new WebView(WebBaseActivity.this);
        // A transparent background lets the container and the loading views show through until the
        // page draws.
        mWebView.setBackgroundColor(0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        if (mWebViewContainer != null) {
            mWebViewContainer.addView(mWebView, layoutParams);
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        String cookie = CommonCookie.getCommonCookie();
        TVCommonLog.i(TAG, "### cookie present:" + !TextUtils.isEmpty(cookie));
        // Cookies must be set after mWebView exists, because setCookie passes it to
        // setAcceptThirdPartyCookies on API 21 and above.
        setCookie(cookie);
    }

    private void initDeviceFunctionLayerType() {
        // Expected shape is {"layer_type":[{"page":...,"type":...}]}. An empty setting adds no
        // rules; on malformed JSON the error is logged and entries parsed before the failure are
        // kept.
        String layerType = CommonShellAPI.getStringForKey("h5_layer_type", "");
        TVCommonLog.i(TAG, "### initDeviceFunctionLayerType " + layerType);
        if (!TextUtils.isEmpty(layerType)) {
            try {
                JSONObject jsonObject = new JSONObject(layerType);
                JSONArray layerTypeArray = jsonObject.optJSONArray("layer_type");
                if (layerTypeArray != null) {
                    for (int i = 0; i < layerTypeArray.length(); i++) {
                        PageLayerType type = new PageLayerType();
                        JSONObject object = layerTypeArray.getJSONObject(i);
                        type.page = object.optString("page");
                        type.type = object.optString("type");
                        mPageLayerTypes.add(type);
                        TVCommonLog.i(TAG, "initDeviceFunctionLayerType " + type.page + "=" + type.type);
                    }
                }
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "initDeviceFunctionLayerType error");
                e.printStackTrace();
            }
        }
    }

    public void loadWebView(String reloadUrl) {
        // Returns quietly once destroyWebView or reLoadWebView has nulled the view.
        if (mWebView == null) {
            TVCommonLog.e(TAG, "### loadWebView mWebView == null return.");
            return;
        }
        mIsOverrideUrl = false;
        String url = reloadUrl;
        // An empty reloadUrl means a fresh load: initData, then makeUrl, then "&Q-UA=..." is
        // appended unless already present. For example, "...?page=pay" becomes
        // "...?page=pay&Q-UA=<encoded>". A non-empty reloadUrl is loaded exactly as given.
        if (TextUtils.isEmpty(reloadUrl)) {
            initData();
            url = makeUrl();
            if (url != null) {
                int index = url.indexOf("Q-UA");
                if (-1 == index) {
                    url += getQuaInfo();
                }
            }
        }

        // A rule matches when the URL contains "page=" plus its page value, or when its page is
        // "allpages". Each match sets the layer type in list order, so a later match overrides an
        // earlier one. Type values other than "software" and "hardware" change nothing.
        if (!mPageLayerTypes.isEmpty()) {
            for (PageLayerType type : mPageLayerTypes) {
                String check = "page=" + type.page;
                TVCommonLog.i(TAG, "loadWebView check " + check);
                if (url.contains(check) || "allpages".equals(type.page)) {
                    TVCommonLog.i(TAG, "loadWebView this " + type.page + " use " + type.type);
                    if (TextUtils.equals(type.type, "software")) {
                        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        TVCommonLog.i(TAG, "loadWebView LAYER_TYPE_SOFTWARE ");
                    } else if (TextUtils.equals(type.type, "hardware")) {
                        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        TVCommonLog.i(TAG, "loadWebView LAYER_TYPE_HARDWARE ");
                    }
                }

            }
        }

        mWebView.loadUrl(url);

        // Page scripts reach the subclass object under the name TVAPI; it is registered again on
        // every load and rebuild.
        mWebView.addJavascriptInterface(getJSTVAPIInterfaceObj(), "TVAPI");
        TVCommonLog.i(TAG, "### onCreate sdkapi " + UrlConstants.API_SDK_VERSION);
        TVCommonLog.i(TAG, "### onCreate targetSdkVersion " + UrlConstants.TARGET_SDK_VERSION);
        // Below API 19, an SDK-supplied WebSocketFactory is exposed to the page; onDestroy and
        // reLoadWebView close its socket.
        if (UrlConstants.API_SDK_VERSION < 19) {
            TVCommonLog.i(TAG, "### use websocket ");
            mSocketFactory = TvTencentSdk.getmInstance().getWebSocketFactory(mWebView);
            mWebView.addJavascriptInterface(mSocketFactory, "WebSocketFactory");
        }

        final WebView wv = mWebView;
        WebViewClient client = new WebViewClient() {

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        TVCommonLog.i(TAG, "### onLoadResource, url: " + url);
                        super.onLoadResource(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String paramString, Bitmap paramBitmap) {
                        TVCommonLog.i(TAG, "### onPageStarted, url: " + paramString);
                        onPageLoadStarted(paramString);
                        mCurrentUrl = paramString;
                        super.onPageStarted(view, paramString, paramBitmap);
                    }

                    @Override
                    public void onPageFinished(WebView view, String paramString) {
                        TVCommonLog.i(TAG, "### onPageFinished, url: " + paramString);
                        super.onPageFinished(view, paramString);
                        if (mHideProgressBarWhenLoadCompleted) {
                            hideLoadingProgress();
                        }

                        onPageLoadFinished(paramString);

                        if (Build.VERSION.SDK_INT <= 17) {
                            mWebVerKey = CommonShellAPI.getStringForKey("webkeyFlag", "2");
                        }
                        if (!"0".equalsIgnoreCase(mWebVerKey) && mWebView != null) {
                            mWebView.loadUrl("javascript:" + initJSInject());
                            TVCommonLog.i(TAG, "### onPageFinished load initJSInject.");
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                                                String failingUrl) {
                        TVCommonLog.e(TAG, "### errorCode = " + errorCode + ", description = " + description
                                + ", failingUrl = " + failingUrl);
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_SHOW_NETWORK_ERR;
                        msg.arg1 = errorCode;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TVCommonLog.e(TAG, "### onReceivedSslError");
                        // Reject pages whose certificate cannot be verified
                        handler.cancel();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TVCommonLog.i(TAG, "### shouldOverrideUrlLoading, url: " + url);
                        WebView.HitTestResult hitTestResult = view.getHitTestResult();
                        if (hitTestResult != null) {
                            TVCommonLog.i(TAG,
                                    "shouldOverrideUrlLoading, hitTestResult type =  " + hitTestResult.getType());
                        }
                        mReLoadUrl = url;
                        mIsOverrideUrl = true;
                        TVCommonLog.i(TAG, "### shouldOverrideUrlLoading reload.");
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(WEBVIEW_RELOAD_URL, 5 * 1000);
                        }
                        return false;
                    }
                };
        if (!(wv instanceof WebView)) {
            wv.setWebViewClient(client);
        } else {
            wv.setWebViewClient(client);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                TVCommonLog.i(TAG, "### onProgressChanged, newProgress: " + newProgress);
                super.onProgressChanged(view, newProgress);
                if (newProgress > 0 && mIsOverrideUrl) {
                    mIsOverrideUrl = false;
                    if (mHandler != null) {
                        mHandler.removeMessages(WEBVIEW_RELOAD_URL);
                    }
                    TVCommonLog.i(TAG, "### onProgressChanged clear webview reload.");
                }
                view.requestFocus();
                if (newProgress >= 100 && mHideProgressBarWhenLoadCompleted) {
                    hideLoadingProgress();
                }
            }
        });
    }

    /**
     * Empty hook called from onPageStarted with the new URL.
     */
    protected void onPageLoadStarted(String url) {

    }

    /**
     * Empty hook called from onPageFinished, after the spinner may have been hidden.
     */
    protected void onPageLoadFinished(String url) {

    }

    /**
     * Called before every makeUrl on a fresh load, but not for reloads of a given URL.
     */
    protected abstract void initData();

    /**
     * May already contain "Q-UA", in which case loadWebView appends nothing. The QUA suffix starts
     * with '&', so the URL is expected to carry a query string already.
     */
    protected abstract String makeUrl();

    protected abstract Object getJSTVAPIInterfaceObj();

    /**
     * Produces "&Q-UA=" followed by the SDK's encoded QUA for its PR value.
     */
    protected String getQuaInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("&Q-UA=");
        sb.append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
        return sb.toString();
    }

    /**
     * Touches views directly, so it must run on the main thread; showProgressbarAndBackground is
     * the variant callable from other threads.
     */
    protected void showLoadingProgress() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingProgress() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Goes through the main-thread handler, so it can be called from JavaScript-bridge threads.
     */
    protected void hideProgressbarAndBackground() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
        }
    }

    protected void showProgressbarAndBackground() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
    }

    /**
     * The extra text appears only when reconnect is true, which is the only value the handler
     * passes.
     */
    private void showNetWorkErrorTips(boolean reconnect) {
        if (mTextView != null) {
            mTextView.setVisibility(View.VISIBLE);
        }
        if (reconnect && mExtraTextView != null) {
            mExtraTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view is detached from the container before destroy, and the field is nulled so later
     * null checks skip it. Nothing happens when the container was never found, and exceptions are
     * only logged.
     */
    private void destroyWebView() {
        try {
            if (mWebViewContainer != null && mWebView != null) {
                mWebView.removeAllViews();
                mWebViewContainer.removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
                TVCommonLog.i(TAG, "### destroy webview:" + this);
            }

        } catch (Exception e) {
            TVCommonLog.e(TAG, "### destroy webview Exception:" + e);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed so that no delayed reload or error display touches the
        // activity after destruction; the WebView itself is torn down in onDetachedFromWindow.
        TVCommonLog.d(TAG, "### onDestroy:" + this);

        if (mSocketFactory != null) {
            mSocketFactory.closeSocket();
        }
        removeCookie();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        TVCommonLog.i(TAG, "### onDetachedFromWindow");
        super.onDetachedFromWindow();
        destroyWebView();
    }

    @SuppressLint("NewApi")
    private void removeCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            if (mWebView != null) {
                cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
        }
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @SuppressLint("NewApi")
    public void setCookie(String cookie) {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        String url = UrlConstants.getDomain();
        TVCommonLog.i(TAG, "setCookie: cookieUrl = " + url);
        if (!TextUtils.isEmpty(cookie)) {
            String[] cookieArry = cookie.split(";");
            for (int i = 0; i < cookieArry.length; i++) {
                cookieManager.setCookie(url, cookieArry[i]);
            }
        }
        CookieSyncManager.getInstance().sync();
        TVCommonLog.i(TAG, "cookieSetted: " + (CookieManager.getInstance().getCookie(url) != null));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        TVCommonLog.i(TAG, "### dispatchKeyEvent action : " + action + ", keyCode : " + keyCode + ", mWebVerKey : " + mWebVerKey);
        if (KeyEvent.KEYCODE_ESCAPE == keyCode && action == KeyEvent.ACTION_UP) {
            if (mWebView != null && mWebView.canGoBack()) {
                TVCommonLog.i(TAG, "### dispatchKeyEvent KEYCODE_ESCAPE WebView goBack");
                mWebView.goBack();
            } else {
                onBackPressed();
            }
            return true;
        }
        if (!"0".equalsIgnoreCase(mWebVerKey)) {
            TVCommonLog.e(TAG, "### WebView, dispatchKeyEvent: keyCode=" + keyCode + ", action=" + action);
            int js_keycode = -1;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    js_keycode = WEB_KEYCODE_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    js_keycode = WEB_KEYCODE_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    js_keycode = WEB_KEYCODE_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    js_keycode = WEB_KEYCODE_RIGHT;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if ("2".equalsIgnoreCase(mWebVerKey)) {
                        js_keycode = WEB_KEYCODE_ENTER;
                    }
                    break;
            }

            if (mWebView != null && js_keycode != -1) {
                if (action == KeyEvent.ACTION_UP) {
                    mWebView.loadUrl("javascript:tvOnKeyUp(" + js_keycode + ")");
                } else if (action == KeyEvent.ACTION_DOWN) {
                    mWebView.loadUrl("javascript:tvOnKeyDown(" + js_keycode + ")");
                }

                if ("1".equalsIgnoreCase(mWebVerKey) || "2".equalsIgnoreCase(mWebVerKey)) {
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a snippet that appends a script element to the page body, with the version query set
     * to mWebVerKey so each key mode requests its own version.
     */
    private String initJSInject() {
        StringBuilder sb = new StringBuilder();
        sb.append("var script = document.createElement(\"script\");");
        sb.append("script.type = \"text/javascript\";");
        sb.append("script.src = \"https://vmat.gtimg.com/kt/apk/js/keydown_compatible.js?v=");
        sb.append(mWebVerKey);
        sb.append("\";");
        sb.append("document.body.appendChild(script);");

        return sb.toString();
    }

    /**
     * Holds the activity weakly, so queued or delayed messages do not keep a finished activity
     * alive; messages arriving after it has been collected are dropped. Created in onCreate, it
     * runs on the main thread.
     */
    protected static class WebBaseHandler extends Handler {
        private final WeakReference<WebBaseActivity> mActivityRef;

        public WebBaseHandler(WebBaseActivity activity) {
            super();
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebBaseActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_NETWORK_ERR:
                    TVCommonLog.e(TAG, "handleMessage errorCode = " + msg.arg1);
                    activity.hideLoadingProgress();

                    activity.showNetWorkErrorTips(true);
                    activity.mWebView.setVisibility(View.INVISIBLE);

                    break;
                case MSG_SHOW_LOADING:
                    activity.showLoadingProgress();
                    break;
                case MSG_HIDE_LOADING:
                    activity.hideLoadingProgress();
                    break;
                case MSG_DESTROY_WEBVIEW:
                    activity.destroyWebView();
                    break;
                case GET_TV_TICKET:
                    // A full fresh load, with initData, makeUrl and the Q-UA suffix, into the
                    // current WebView.
                    activity.loadWebView(null);
                    break;
                case WEBVIEW_RELOAD_URL:
                    activity.reLoadWebView();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public void reLoadWebView() {
        // Does nothing once progress has cleared mIsOverrideUrl. Otherwise it clears cookies,
        // tears down the WebView and socket, recreates the view with cookies set again, re-reads
        // layer rules and loads mReLoadUrl unchanged; loadWebView then resets the flag.
        TVCommonLog.e(TAG, "### reLoadWebView mIsOverrideUrl:" + mIsOverrideUrl);
        if (!mIsOverrideUrl) {
            return;
        }
        removeCookie();
        if (mWebView != null) {
            mWebViewContainer.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        if (mSocketFactory != null) {
            mSocketFactory.closeSocket();
        }

        createWebViewSettingCookie();
        initDeviceFunctionLayerType();


        showLoadingProgress();
        loadWebView(mReLoadUrl);
    }

    /**
     * One rule from the "h5_layer_type" setting: page is matched as "page=" plus its value, or
     * "allpages" matches all pages, and type selects "software" or "hardware" layering.
     */
    private class PageLayerType {
        String page;
        String type;

        private PageLayerType() {

        }
    }
}
