/*
 * Hosts a web page in an activity built on WebBaseActivity and gives that page a JavaScript bridge
 * into the app. The page address comes from an intent extra, and makeUrl appends identity and
 * token query parameters that the address does not already contain. QQLiveTVImpl is the object
 * handed to the page through getJSInterfaceObj; its methods return app and user details as JSON,
 * drive the loading indicator, show toasts and start log upload or screen capture. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy sets a refresh flag, and the next
 * onResume reloads the page once and clears the flag.
 */
package com.tencent.ktsdk.projection.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.common.activity.NetworkSpeedActivity;
import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.activity.ScreenCapUtils;
import com.tencent.ktsdk.common.activity.WebBaseActivity;
import com.tencent.ktsdk.common.core.DevUsrInfoManager;
import com.tencent.ktsdk.common.log.DailyLogUpload;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class H5PageActivity extends WebBaseActivity {
    private static final String TAG = "H5PageActivity";
    public static final String INTENT_KEY_URL = "h5page_url";
    /**
     * Set by the broadcast receiver and consumed by onResume, so a reload waits until the activity
     * is next resumed.
     */
    private boolean refresh = false;

    public static final String IS_NEW_START_ACTIVITY = "IS_NEW_START_ACTIVITY";

    private long lastLoadTime = 0L;
    private static final String ACTION_DELETE_MULTISCREEN_MEMBER = "ACTION_DELETE_MULTISCREEN_MEMBER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mClassName = H5PageActivity.class.getSimpleName();
        TVCommonLog.d(TAG, "H5PageActivity onCreate ");
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DELETE_MULTISCREEN_MEMBER);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isHasStart = false;
        if (refresh) {
            // The flag is cleared after the reload so later resumes do not reload again until
            // another broadcast arrives.
            reLoad();
            refresh = false;
        }
    }

    protected void initData() {
        mUrl = getIntent().getStringExtra(INTENT_KEY_URL);
    }

    protected String makeUrl() {
        // A null or empty address is returned unchanged, with nothing appended.
        if(TextUtils.isEmpty(mUrl)) {
            TVCommonLog.i(TAG, "no url from server,use the default url");
        } else {
            StringBuilder urlStr = new StringBuilder();

            // Each parameter is added only when its key text appears nowhere in the address; this
            // is a plain substring test, so a key such as "xguid=" also counts as present.
            if(!mUrl.contains("guid=")) {
                urlStr.append("&guid=");
                urlStr.append(mGuid);
            }

            if(!mUrl.contains("Q-UA=")) {
                urlStr.append("&Q-UA=");
                urlStr.append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
            }

            if(!mUrl.contains("skey=")) {
                urlStr.append("&skey=");
                urlStr.append(TvTencentSdk.getmInstance().getGuidToken());
            }

            if(!mUrl.contains("openid=")) {
                urlStr.append("&openid=");
                urlStr.append(DevUsrInfoManager.getOpenID());
            }

            if(!mUrl.contains("accesstoken=")) {
                urlStr.append("&accesstoken=");
                urlStr.append(DevUsrInfoManager.getAccessToken());
            }

            if(urlStr.length() > 0 && !mUrl.contains("?")) {
                //如果有加上参数,将第一个&换成?
                urlStr.replace(0, 1, "?");
            }

            mUrl += urlStr.toString();
        }
        // the url carries tokens, so only its length is logged
        TVCommonLog.d(TAG, "makeUrl: length=" + (mUrl == null ? 0 : mUrl.length()));
        return mUrl;
    }

    protected int getLayoutResId() {
        return ResHelper.getLayoutResIDByName(this, "kttv_projection_layout_h5_activity");
    }

    protected Object getJSInterfaceObj() {
        return new QQLiveTVImpl();
    }

    protected void onPageLoadFinished(String url) {
        Properties props = new Properties();
        props.put("url", url == null ? "" : url);
    }

    protected String getPT() {
        return TvTencentSdk.getmInstance().getPT();
    }

    protected int getChannelID() {
        // Throws NumberFormatException if the channel string is not a decimal integer.
        return Integer.parseInt(TvTencentSdk.getmInstance().getChannel());
    }

    /**
     * Reset to false in both onResume and onDestroy.
     */
    private boolean isHasStart = false;
    @Override
    protected void onDestroy() {
        TVCommonLog.d(TAG, "H5PageActivity onDestroy");
        isHasStart = false;
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored so destruction carries on.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Methods marked with JavascriptInterface can be called by the page's script; WebView runs
     * such calls on its own bridge thread, not the main thread.
     */
    public class QQLiveTVImpl {
        @JavascriptInterface
        public void startBind(int type) {
            TVCommonLog.d(TAG, "startBind type=" + type);
            ProjectionSDKImp.getInstance().showUnBindWindow(type);
        }
        @JavascriptInterface
        public void log(String msg) {
            webPageLog(msg);
        }

        @JavascriptInterface
        public void showLoading() {
            TVCommonLog.i(TAG, "showLoading");
            showProgressbarAndBackground();
        }

        @JavascriptInterface
        public void hideLoading() {
            TVCommonLog.i(TAG, "hideLoading");
            hideProgressbarAndBackground();
        }

        @JavascriptInterface
        public String getAppInfo() {
            // A JSONException is logged and the object built up to that point is still returned as
            // a string.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appversion", PluginUtils.getShellVersName());
                jsonObject.put("macaddress", MtaSdkUtils.getEthMac(H5PageActivity.this));
                jsonObject.put("channelid", getChannelID());
                jsonObject.put("androidid", getAndroidID());
                jsonObject.put("qua", TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
                jsonObject.put("appid", "YOUR_APP_ID");
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "json exception: " + e.toString());
            }

            String reString = jsonObject.toString();
            TVCommonLog.d(TAG, "getAppInfo: " + reString);
            return reString;
        }

        @JavascriptInterface
        public String getUserInfo() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("openid", DevUsrInfoManager.getOpenID());
                jsonObject.put("access_token", DevUsrInfoManager.getAccessToken());
                jsonObject.put("guid", TvTencentSdk.getmInstance().getGuid());
                // Here the encoded QUA is built from an empty string, unlike getAppInfo, which
                // passes getPR().
                jsonObject.put("qua", TvTencentSdk.getmInstance().getEncodeQua(""));
                jsonObject.put("appver", MtaSdkUtils.getVersionName(getApplicationContext()));
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "json exception: " + e.toString());
            }

            String reString = jsonObject.toString();
            // the result holds the access token, so its content is not logged
            TVCommonLog.d(TAG, "getUserInfo");
            return reString;
        }

        @JavascriptInterface
        public void showToast(String text) {
            showToastTipsTop(text);
        }

        @JavascriptInterface
        public String uploadLog(String itilStr, String jsonData) {
            TVCommonLog.d(TAG, "JSAPI:uploadLog");
            // Starts a manual log report and answers the page with a result built from code 0 and
            // an empty message.
            DailyLogUpload load = new DailyLogUpload(null);
            load.reportLogByManual();
            return NetworkSpeedActivity.getReturnValue(0, "", null);
        }

        @JavascriptInterface
        public String screenCap() {
            TVCommonLog.d(TAG, "JSAPI:screenCap");
            // Starts a screen capture for this activity and answers the page with the same code 0
            // result as uploadLog.
            ScreenCapUtils.startScreenCap(H5PageActivity.this);
            return NetworkSpeedActivity.getReturnValue(0, "", null);
        }

    }

    @Override
    public void onBackPressed() {
        // The result is set before the base class handles back, so the calling activity receives
        // RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose package is explicitly set to this app are handled; broadcasts
            // with no package, or another package, are dropped.
            if (TextUtils.isEmpty(intent.getPackage()) || !intent.getPackage().equals(context.getPackageName())) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_DELETE_MULTISCREEN_MEMBER.equals(action)) {
                refresh = true;
            }
        }
    };

    /**
     * 一级域名替换
     */
    private void replaceUrl() {
        if(!TextUtils.isEmpty(mUrl)) {
            mUrl = mUrl.trim();
            //移除http协议
            if(mUrl.contains("//")) {
                mUrl = mUrl.substring(mUrl.indexOf("//") +2);
            }
            //找到第一个/
            int start = mUrl.indexOf("/");
            if(start != -1) {
                mUrl = "http://" + TvTencentSdk.getmInstance().getLicenseDomain() + mUrl.substring(start);
            } else {
                mUrl = "http://" + TvTencentSdk.getmInstance().getLicenseDomain();
            }
        }
    }
}
