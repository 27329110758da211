/*
 * Shows a loading screen while it builds a page URL that carries a session key from the media SDK.
 * onCreate starts the spinner and reads the source URL from the intent, falling back to a built-in
 * default. processTicketInfo waits until the SDK is initialised, either at once or through
 * onMediaSdkReady, then records the start time and device guid and requests the key
 * asynchronously. getTryVipFinalUrl appends the key, guid, app id, UA string and account fields as
 * query parameters.
 */
package com.alvilin.livevideo;

import android.net.Uri;
import android.os.Bundle;

import com.alvilin.account.UserInfo2;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.MediaInfoActivity;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.media.tencent.TencentMedia;

import java.net.URLEncoder;

import com.alvilin.common.util.TimeUtil;

public class VipPresentLoadingActivity extends MediaInfoActivity {
    private static final String TAG = "VipPresentLoadingActivity";
    /**
     * Used when the intent has no URL or decoding fails; it already carries a query string, so
     * later parameters start with an ampersand.
     */
    private static final String DEFAULT_BASE_URL = "http://tv.aiseet.atianqi.com/weixinact/" +
            "Lottery/Index/activity?activityid=20004&actionid=20004";
    private LoadingView mLoadingView;

    /**
     * Stays 0 until the key request starts; a nonzero value stops a second request.
     */
    private long mStartTime = 0;
    private String mGuid;
    private String mBaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_present_loading_layout);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.showLoading();
        prepareInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoadingView.hideLoading();
    }

    private void prepareInfo() {
        String baseurl = getIntent().getStringExtra("intent.extra.source_url");
        if (StringUtil.isEmpty(baseurl)) {
            LogUtil.w(TAG, "url in intent is empty. use default url.");
            mBaseUrl = DEFAULT_BASE_URL;
        } else {
            try {
                // Percent-decodes the URL passed in the intent.
                mBaseUrl = Uri.decode(baseurl);
            } catch (Exception ex) {
                ex.printStackTrace();
                mBaseUrl = DEFAULT_BASE_URL;
            }
        }
        LogUtil.t(TAG, "base url : " + mBaseUrl);
        processTicketInfo();
    }

    private void processTicketInfo() {
        // Returning before setting mStartTime lets onMediaSdkReady start the request later.
        if (!TencentMedia.isMediaInited()) {
            LogUtil.w(TAG, "processTicketInfo returned as SDK not ready");
            return;
        }

        // already processed, return
        if (mStartTime > 0) {
            return;
        }

        mStartTime = TimeUtil.now();
        mGuid = TencentMedia.getGuid();
        // The key result goes to SKeyResultListener, which holds this activity.
        TencentMedia.getSKeyAsync(this, new SKeyResultListener(this));
    }

    @Override
    protected void onMediaSdkReady() {
        // Second entry point; the mStartTime check keeps this and the onCreate path from both
        // requesting.
        processTicketInfo();
    }

    public String getTryVipFinalUrl(String skey) {
        // An empty key yields null instead of a URL.
        if (StringUtil.isEmpty(skey)) {
            return null;
        }
        UserInfo2 accountInfo = VideoAccountCenter.getAccountInfo();
        // Without an account, access_token and openid are appended with empty values; cid is
        // always empty, isfirst always 0, and the UA string is URL-encoded.
        String qqurl = mBaseUrl
                + "&appid=" + TencentMedia.getAppId()
                + "&tvskey=" + skey
                + "&tvid=" + mGuid
                + "&Q-UA=" + URLEncoder.encode(TencentMedia.getQua())
                + "&isfirst=0"
                + "&cid="
                + "&access_token=" + (accountInfo != null ? accountInfo.accessToken : "")
                + "&openid=" + (accountInfo != null ? accountInfo.openId : "");
        LogUtil.t("vip", "full url :" + qqurl);
        return qqurl;
    }
}
