/*
 * Shows a WebView page that loads a URL from the launching intent and bridges it to app code.
 * onCreate decodes the source URL extra and finishes at once when it is empty. Otherwise it sets
 * up the loading view, WebView settings and the JavaScript bridges before loading the page.
 * WebJavaScript is always exposed, while JsTencentVipTryUse is added only on request and feeds
 * logins and VIP refreshes into the account center. Back can step through page history, and
 * onDestroy tears the WebView down.
 */
package com.alvilin.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.account.UserInfo2;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;

import shared.util.text.helper.LogHelper;
import app.time.TimeService;
import app.account.AccountApi;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    /**
     * Name page scripts use to reach WebJavaScript, for example
     * JavaScriptInterface.getDeviceInfo().
     */
    private static final String JAVA_SCRIPT_INTERFACE = "JavaScriptInterface";
    /**
     * Name under which JsTencentVipTryUse is exposed, only when
     * INTENT_KEY_LOADING_TENCENT_VIP_EXPERIENCE is true.
     */
    private static final String JS_API_TENCENT_VIP_STATUS = "OpenTV";
    private static final String JS_TENCENT_SDK_WEBSOCKET_LIB = "WebSocketFactory";

    public static final String INTENT_KEY_LOADING_TENCENT_VIP_EXPERIENCE = "obtain_vip_experience_use";
    /**
     * When true, initAnimation is skipped, so mAnimationDrawable stays null and the loading view
     * is shown and hidden without animating.
     */
    public static final String INTENT_KEY_NO_LOADING_ANIMATION = "no_loading_animation";

    private ViewGroup mRootView;
    private WebView mWebView;
    private ImageView mLoadView;
    private AnimationDrawable mAnimationDrawable;
    TextView mErrorTextView;
    boolean mIsLoadError = false;
    /**
     * Read from "intent.extra.webview.needback" (default false); decides whether back walks the
     * page history first.
     */
    private boolean mNeedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Views are looked up before the early return below, so onDestroy still finds mWebView
        // when the activity finishes at once.
        mRootView = (ViewGroup) findViewById(R.id.main_layout);
        mWebView = (WebView) findViewById(R.id.webview);
        mLoadView = (ImageView) findViewById(R.id.loading_view);
        mErrorTextView = (TextView) findViewById(R.id.loading_error_view);

        Intent intent = getIntent();
        String url = intent.getStringExtra("intent.extra.source_url");
        mNeedBack = SystemUtil.getBooleanExtra(intent, "intent.extra.webview.needback", false);
        // Percent-decodes the URL, e.g. "a%20b" becomes "a b"; on an exception the raw extra is
        // kept.
        try {
            url = Uri.decode(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or empty URL finishes the activity before any WebView setup or load.
        if (StringUtil.isEmpty(url)) {
            finish();
            return;
        }

        if (!SystemUtil.getBooleanExtra(intent, INTENT_KEY_NO_LOADING_ANIMATION, false)) {
            initAnimation();
        }

        mErrorTextView.setVisibility(View.GONE);
        setLoadingVisibility(View.VISIBLE);
        // setMixedContentMode exists only from API 21; compatibility mode lets a secure page load
        // some insecure content.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.addJavascriptInterface(new WebJavaScript(), JAVA_SCRIPT_INTERFACE);
        // Bridges are added before loadUrl because an added interface only becomes visible to
        // pages loaded after it.
        checkIsTencentVipAccountPage();
        mWebView.loadUrl(url);
    }

    /**
     * Registers the OpenTV bridge only for launches that set the VIP experience extra; any
     * exception is logged and the page loads without it.
     */
    private void checkIsTencentVipAccountPage() {
        try {
            if (SystemUtil.getBooleanExtra(getIntent(), INTENT_KEY_LOADING_TENCENT_VIP_EXPERIENCE, false)) {
                mWebView.addJavascriptInterface(new JsTencentVipTryUse(), JS_API_TENCENT_VIP_STATUS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Each teardown step is inside the try, so a failure still lets super.onDestroy run.
        try {
            if (mRootView != null) {
                // Detaches the WebView from its parent before destroying it.
                mRootView.removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.destroyDrawingCache();
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * This field initializer runs at construction, before onCreate, so the client is ready when
     * setWebViewClient is called.
     */
    private WebViewClient mWebViewClient = new WebViewActivityClient(this);

    /**
     * If the drawable is not an AnimationDrawable, the cast failure is caught and
     * mAnimationDrawable stays null, which makes the animation calls no-ops.
     */
    private void initAnimation() {
        try {
            mLoadView.setImageResource(R.drawable.loading);
            mAnimationDrawable = (AnimationDrawable) mLoadView.getDrawable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAnimation() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * Starts only when the animation is not already running, so repeated VISIBLE calls do not
     * restart the frames.
     */
    public void runAnimation() {
        if (mAnimationDrawable != null && mLoadView != null && !mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.t(TAG, "back key to exit");
        // With needback set and history present, back goes to the previous page; e.g. after A then
        // B, the first back shows A and the next closes the activity.
        if (mNeedBack && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * VISIBLE starts the animation; any other value, such as GONE or INVISIBLE, stops it. Does
     * nothing when the loading view was not found.
     */
    public void setLoadingVisibility(int visibility) {
        if (mLoadView != null) {
            mLoadView.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                runAnimation();
            } else {
                stopAnimation();
            }
        }
    }

    public class JsTencentVipTryUse {
        private static final String TAG = "JsTencentVipTryUse";
        private static final String KEY_LOGIN_TAG = "login";

        /**
         * Logs pageId, hands this activity and a null Serializable to a static helper, then closes
         * this page.
         */
        @JavascriptInterface
        public void jumpAppPage(int pageId, String args) {
            LogHelper.logConcat("jumpAppPage(", pageId, TAG);
            com.bumptech.glide.d.g.openVipMovieList((Context) WebViewActivity.this, (Serializable) null);
            finish();
        }

        /**
         * Builds a UserInfo2 from the page's values, stamps it with TimeService time and passes it
         * to VideoAccountCenter.onGiftVipGranted with 0.
         */
        @JavascriptInterface
        public void onlogin(String info, String info2, String openid, String access_token, int gender,
                            String kt_account, String user_account) {
            LogUtil.d(TAG, "onlogin(name:" + info + ",icon url:" + info2);
            StringBuilder builder = new StringBuilder();
            builder.append("onlogin - 3rd ID:");
            LogHelper.appendAll(builder, kt_account, ",3rd name:", user_account, ",open id:");
            LogUtil.d(TAG, builder.append(openid).toString());
            UserInfo2 userInfo = new UserInfo2();
            userInfo.nickName = info;
            userInfo.avatar = info2;
            userInfo.openId = openid;
            userInfo.accessToken = access_token;
            userInfo.licenseAccount = kt_account;
            userInfo.licenseOwner = user_account;
            userInfo.loginType = 2; // signed in with WeChat, not QQ
            userInfo.timestamp = TimeService.getTime();
            VideoAccountCenter.onGiftVipGranted(userInfo, 0);
        }

        /**
         * Handles only the "login" field with a non-empty JSON value; other fields and any parse
         * or decode error leave the login state as is.
         */
        @JavascriptInterface
        public void setInfo(String field, String value, String type) {
            LogUtil.d(TAG, "setInfo(" + field);
            if (field.equals(KEY_LOGIN_TAG) && StringUtil.isNotEmpty(value)) {
                try {
                    JSONObject obj = new JSONObject(value);
                    // optString yields an empty string for a missing key, so an absent key still
                    // reaches onlogin as empty text.
                    String name = obj.optString("nick");
                    String info2 = obj.optString("face");
                    String openid = obj.optString("openid");
                    String access_token = obj.optString("access_token");
                    String kt_account = obj.optString("kt_license_account");
                    String user_account = obj.optString("license_owner");
                    int gender = 1;
                    // Only the nickname is URL-decoded: "a+b" becomes "a b" and "a%2Bb" becomes
                    // "a+b".
                    name = URLDecoder.decode(name, "UTF-8");
                    onlogin(name, info2, openid, access_token, gender, kt_account, user_account);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void onScan(String eventdata) {
            LogUtil.d(TAG, "onScan()");
        }

        @JavascriptInterface
        public void writePayInfo(String openid, int state, String statusstr) {
            LogUtil.d(TAG, "writePayInfo(openid," + state + "," + statusstr);
            LogUtil.d(TAG, "bind QQ VIP-------------------");
            // Forces a VIP info refresh whatever state and statusstr the page reports.
            VideoAccountCenter.requestVipInfo("force_update");
        }

        @JavascriptInterface
        public void closePage() {
            LogUtil.d(TAG, "page close");
            finish();
        }

        /**
         * Returns JSON text: {"state":-1} when no user is signed in, otherwise state 0 plus openid
         * and access_token; put drops a key whose value is null.
         */
        @JavascriptInterface
        public String getUserInfo() {
            JSONObject obj = new JSONObject();
            try {
                UserInfo2 user = VideoAccountCenter.getUserInfo();
                if (user == null) {
                    obj.put("state", -1);
                } else {
                    obj.put("state", 0);
                    obj.put("openid", user.openId);
                    obj.put("access_token", user.accessToken);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj.toString();
        }

        @JavascriptInterface
        public void log(String message) {
            LogUtil.d("WEB_JS_LOG", message);
        }
    }

    /**
     * Bridge that is always exposed; it gives the page device identifiers and can send the WeChat
     * binding broadcast.
     */
    public class WebJavaScript {
        @JavascriptInterface
        public String getDeviceInfo() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("deviceId", AccountApi.getUuid(WebViewActivity.this));
                obj.put("versionCode", ApplicationInfo.getVersionCode());
                String qrcode = AccountApi.getWeixinQrcode(WebViewActivity.this);
                if (StringUtil.isNotEmpty(qrcode)) {
                    obj.put("qrCode", qrcode);
                }
                putMacInfo(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj.toString();
        }
        @JavascriptInterface
        public void startPushServer(){
            try {
            Intent intent = new Intent("intent.action.BIND_WEIXIN");
            intent.putExtra("isBindWeixin", true);
            intent.putExtra("isShowWeixinWindow", false);
            sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds MAC values with the colons removed: keys starting with "eth" fill eth_mac and keys
     * starting with "wlan" fill wifi_mac, e.g. "AA:BB" becomes "AABB"; other keys and empty values
     * are skipped.
     */
    private static void putMacInfo(JSONObject obj) {
        if (obj == null) {
            return;
        }

        HashMap<String, String> map = AccountApi.getMacAddressMap();
        // HashMap order is unspecified, so with two eth interfaces whichever is iterated last
        // wins.
        for (String key : map.keySet()) {
            if (key.startsWith("eth")) {
                String macAddress = map.get(key);
                if (StringUtil.isNotEmpty(macAddress)) {
                    try {
                        obj.put("eth_mac", macAddress.replace(":", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (key.startsWith("wlan")) {
                String macAddress = map.get(key);
                if (StringUtil.isNotEmpty(macAddress)) {
                    try {
                        obj.put("wifi_mac", macAddress.replace(":", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
