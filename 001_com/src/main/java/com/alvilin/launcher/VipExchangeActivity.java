/*
 * Shows a page with a background image and a QR code that encodes an exchange link carrying the
 * account token and device details. onCreate binds the views and calls initData. initData reads
 * the image and link addresses from online parameters, falling back to built-in defaults. It then
 * appends query parameters through fullUrl and reports one page-show event. On destroy the
 * background is reset and the account center is asked to refresh.
 */
package com.alvilin.launcher;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.launcher.widget.QRCodeView;
import com.alvilin.common.api.AccountApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Vip 兑换页面
 */
public class VipExchangeActivity extends Activity {

    private static final String TAG = "VipExchangeActivity";
    private static final String VIP_EXCHANGE_BACKGROUND = "http://images.cdn.vendor.example/user-center/images/vip_exchange_bg.png";
    private static final String VIP_EXCHANGE_URL = "http://user.video.vendor.example/pub/bindCoupon.do";
    private ImageView mBackground;
    private String mBackgroundUrl;
    private QRCodeView mQRCodeView;
    private String mBaseUrl;

    //此页面点播次数会进行一次记录.
    private void UMEnterVipExchangePageStatics() {
        LogUtil.d(TAG, "uMengReport enter vip exchange page.");
        UmengUtil.report("vip_exchange_page_show_count", UmengUtil.getCommonParams());
    }

    /**
     * Build fields and version info may be null; an empty string is put in the map in their place.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Collects the token, device id, model, brand and version as query parameters. MAC addresses
     * are added by interface prefix: keys starting with eth fill eth-mac and keys starting with
     * wlan fill wifi-mac. If several interfaces share a prefix, the one iterated last wins, and
     * HashMap iteration order is unspecified.
     */
    private static String fullUrl(String url) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("alvilinToken", VideoAccountCenter.getToken());
        map.put("deviceId", AccountApi.getDeviceId(ApplicationInfo.getContext()));
        map.put("model", orEmpty(Build.MODEL));
        map.put("brand", orEmpty(Build.BRAND));
        map.put("versionName", orEmpty(ApplicationInfo.getVersionName()));
        map.put("versionCode", orEmpty(ApplicationInfo.getVersionCode()));
        HashMap<String, String> macs = AccountApi.getMacAddresses();
        Set<String> keys = macs.keySet();
        for (String key : keys) {
            if (key.startsWith("eth")) {
                map.put("eth-mac", macs.get(key));
            } else if (key.startsWith("wlan")) {
                map.put("wifi-mac", macs.get(key));
            }
        }
        // If appending fails, the exception is printed and the bare url is returned, so the QR
        // code still carries the link without parameters.
        try {
            url = StringUtil.appendUri(url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private void initData() {
        // Online parameters take precedence; the constants are used only as defaults.
        mBackgroundUrl = OnlineParamsLoader.getString("vip_exchange_background", VIP_EXCHANGE_BACKGROUND);
        showBackgroud(mBackgroundUrl);
        mBaseUrl = OnlineParamsLoader.getString("vip_exchange_url", VIP_EXCHANGE_URL);
        showQRCode(fullUrl(mBaseUrl));
        UMEnterVipExchangePageStatics();
    }

    /**
     * An empty url or an absent view leaves the background untouched.
     */
    private void showBackgroud(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mBackground != null) {
            ImageLoaderManager.getInstance().displayImageUrl(this, mBackground, url);
        }
    }

    /**
     * An empty link or an absent view leaves the QR code unset.
     */
    private void showQRCode(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mQRCodeView != null) {
            mQRCodeView.setQRCode(url, 462);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vip_exchange_page);
        mBackground = (ImageView) findViewById(R.id.vipExchagneBackground);
        mQRCodeView = (QRCodeView) findViewById(R.id.vlVipExchangeQRcode);
        mQRCodeView.setScanState(R.drawable.vc_login_code_bg_connected);
        mQRCodeView.setScanState(getResources().getString(R.string.wechat_scan_successed_hint));
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the page is gone, the background is given resource id 0 and an account refresh is
        // requested with the back_pressed_refresh tag.
        ImageLoaderManager.getInstance().displayResource(this, mBackground, 0);
        VideoAccountCenter.refreshAccount("back_pressed_refresh");
    }
}
