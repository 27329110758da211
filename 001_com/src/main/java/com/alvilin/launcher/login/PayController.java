/*
 * Drives the fast-pay QR page: startPay fills the shared params map, picks the login state and
 * installs a PayListener as the socket controller, and requestQrCode adds a product id before
 * emitting "getQrCode" with those params. Socket callbacks come back through the listener as
 * handler messages, and connection success or failure is passed on to the AccountStateAdapter.
 * Failures are reported as analytics events built from the same trimmed common fields.
 */
package com.alvilin.launcher.login;

import com.alvilin.account.AccountStateAdapter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.media.tencent.TencentMedia;

import app.account.AccountApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PayController extends QrCodeBaseController {
    /**
     * Created with the controller itself, so listener callbacks can post messages and read
     * extraParams here.
     */
    private PayListenerBase listener = new PayListener(this);
    /**
     * Copy of the caller's extras with "program_poster" renamed to "source"; null when startPay
     * got no extras, so payment then sends no session event.
     */
    Map<String, String> extraParams;
    private final AccountStateAdapter stateListener;
    /** Why the pay page failed outside the QR flow, e.g. "load_products_failed". */
    String errorMessage;
    /** 3: the product list could not be loaded. */
    int state;

    public PayController(boolean isLogin, AccountStateAdapter stateListener) {
        super(isLogin, new PayStateListener(stateListener));
        this.stateListener = stateListener;
    }

    @Override
    protected void onConnected() {
        stateListener.onConnectSuccess();
    }

    public void requestQrCode(int productId) {
        if (listener != null) {
            // The product id is stored in params before buildParams, so later requests keep the
            // last chosen product until another call replaces it.
            params.put("productId", String.valueOf(productId));
            listener.emit("getQrCode", buildParams());
        }
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    protected void showErrorView() {
        LogUtil.d("QRCodeBaseController", "showQRCodeError()");
        super.showErrorView();
        // Reason 6 marks a failure reached through the error view; a failed reconnect reports
        // reason 1 from the listener.
        reportShowFailed(6);
        stateListener.onConnectFail();
    }

    public void reportShowFailed(int reason) {
        LogUtil.d("QRCodeBaseController", "uMengReport pay page show failed.");
        Map<String, String> data = UmengUtil.getCommonParams();
        data.put("launchType", params.get("launchType"));
        data.put("reason", String.valueOf(reason));
        // Removes carrier, phone and channel fields and adds network type, plus the Wi-Fi level
        // only when Wi-Fi is connected.
        data.remove("isp");
        data.remove("mobile");
        data.remove("channel");
        data.put("network_type", String.valueOf(SystemUtil.getNetworkType(ApplicationInfo.getContext())));
        if (SystemUtil.isWifiConnected(ApplicationInfo.getContext())) {
            data.put("wifi_level", String.valueOf(SystemUtil.getWifiLevel(ApplicationInfo.getContext())));
        }
        UmengUtil.report("pay_page_show_failed", data);
    }

    @Override
    public void onStateChange(String state) {
        LogUtil.d("QRCodeBaseController", "uMengReport pay page show failed v2.");
        Map<String, String> data = UmengUtil.getCommonParams();
        data.put("launchType", params.get("launchType"));
        data.put("anchor", state);
        data.remove("isp");
        data.remove("mobile");
        data.remove("channel");
        data.put("network_type", String.valueOf(SystemUtil.getNetworkType(ApplicationInfo.getContext())));
        if (SystemUtil.isWifiConnected(ApplicationInfo.getContext())) {
            data.put("wifi_level", String.valueOf(SystemUtil.getWifiLevel(ApplicationInfo.getContext())));
        }
        UmengUtil.report("pay_page_show_failed_v2", data);
    }

    public void startPay(String activityId, String source, int launchCode, Map<String, String> extraParams) {
        // With extras the login state becomes 2 and each entry is copied into both params and
        // extraParams; without extras it is 1.
        if (extraParams != null) {
            this.extraParams = new HashMap<>();
            loginState = 2;
            Set<String> keySet = extraParams.keySet();
            for (String key : keySet) {
                params.put(key, extraParams.get(key));
                this.extraParams.put(key, extraParams.get(key));
            }
            // Only the session copy is renamed; params keeps "program_poster", and its "source" is
            // overwritten below by the source argument.
            if (this.extraParams.containsKey("program_poster")) {
                this.extraParams.put("source", this.extraParams.get("program_poster"));
                this.extraParams.remove("program_poster");
            }
        } else {
            loginState = 1;
        }
        // Codes of 50 and up count as automatic: 50 gives "auto", 49 gives "manual".
        String jumpType = launchCode >= 50 ? "auto" : "manual";
        params.put("launchCode", String.valueOf(launchCode));
        params.put("launchType", jumpType);
        params.put("source", source);
        params.put("activityId", activityId);
        params.put("guid", TencentMedia.getGuid());
        params.put("deviceid", AccountApi.getUuid(ApplicationInfo.getContext()));
        params.put("qrCodeType", "fastPay");
        // Params must be complete before the socket controller is set and the background loads;
        // unlike the family flow, no show-count event is reported.
        setSocketController(listener);
        loadBackground2("fastPay");
    }
}
