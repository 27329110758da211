/*
 * Drives the family-payment QR page: startFamilyPay fills the shared params map, picks the login
 * state and installs a FamilyPayListener as the socket controller, after which requestQrCode emits
 * "getQrCode" with those params. Socket callbacks come back through the listener as handler
 * messages, and connection success or failure is passed on to the AccountStateAdapter. Page shows
 * and failures are reported as analytics events built from the same common fields.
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

public class FamilyPayController extends QrCodeBaseController {
    /**
     * Created with the controller itself, so listener callbacks can post messages and read
     * extraParams here.
     */
    private PayListenerBase listener = new FamilyPayListener(this);
    /**
     * Copy of the caller's extras, with "program_poster" renamed to "source"; null when
     * startFamilyPay got no extras, in which case a payment does not send a session event.
     */
    Map<String, String> extraParams;
    private final AccountStateAdapter stateListener;

    public FamilyPayController(boolean isLogin, AccountStateAdapter stateListener) {
        super(isLogin, new PayStateListener(stateListener));
        this.stateListener = stateListener;
    }

    @Override
    protected void onConnected() {
        stateListener.onConnectSuccess();
    }

    @Override
    protected void showErrorView() {
        LogUtil.d("QRCodeBaseController", "showQRCodeError()");
        super.showErrorView();
        // Reason 5 marks a failure reached through the error view; a failed reconnect reports
        // reason 2 from the listener.
        reportShowFailed(5);
        stateListener.onConnectFail();
    }

    /**
     * Relies on startFamilyPay having filled params, since buildParams is sent as the request
     * body.
     */
    public void requestQrCode() {
        QrCodeSocketEventController socketEventController = listener;
        if (socketEventController != null) {
            socketEventController.emit("getQrCode", buildParams());
        }
    }

    public void reportShowFailed(int reason) {
        LogUtil.d("QRCodeBaseController", "uMengReport pay family page show failed.");
        Map<String, String> data = UmengUtil.getCommonParams();
        data.put("launchType", params.get("launchType"));
        data.put("reason", String.valueOf(reason));
        // Drops carrier, phone and channel fields from the common parameters and adds network
        // type, plus the Wi-Fi level only when Wi-Fi is connected.
        data.remove("isp");
        data.remove("mobile");
        data.remove("channel");
        data.put("network_type", String.valueOf(SystemUtil.getNetworkType(ApplicationInfo.getContext())));
        if (SystemUtil.isWifiConnected(ApplicationInfo.getContext())) {
            data.put("wifi_level", String.valueOf(SystemUtil.getWifiLevel(ApplicationInfo.getContext())));
        }
        UmengUtil.report("pay_family_page_show_failed", data);
    }

    @Override
    public void onStateChange(String state) {
        LogUtil.d("QRCodeBaseController", "uMengReport pay family page show failed v2.");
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
        UmengUtil.report("pay_family_page_show_failed_v2", data);
    }

    public void startFamilyPay(String activityId, String source, int launchCode, Map<String, String> extraParams) {
        // With extras the login state becomes 2 and each entry is copied into both the request
        // params and extraParams; without extras it is 1.
        if (extraParams != null) {
            this.extraParams = new HashMap<>();
            loginState = 2;
            Set<String> keySet = extraParams.keySet();
            for (String key : keySet) {
                params.put(key, extraParams.get(key));
                this.extraParams.put(key, extraParams.get(key));
            }
            // Only the session copy is renamed; params keeps "program_poster" as given, and
            // "source" in params is overwritten below by the source argument.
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
        params.put("qrCodeType", "pay");
        params.put("payMode", "family");
        // Params must be complete before the socket controller is set and the background is
        // loaded, as later requests read them.
        setSocketController(listener);
        loadBackground2("familyPay");
        LogUtil.d("QRCodeBaseController", "uMengReport pay family page show.");
        // Counts one page show at position 1, using the same trimmed common fields as the failure
        // reports.
        Map<String, String> data = UmengUtil.getCommonParams();
        data.put("launchType", params.get("launchType"));
        data.put("position", String.valueOf(1));
        data.remove("isp");
        data.remove("mobile");
        data.remove("channel");
        data.put("network_type", String.valueOf(SystemUtil.getNetworkType(ApplicationInfo.getContext())));
        if (SystemUtil.isWifiConnected(ApplicationInfo.getContext())) {
            data.put("wifi_level", String.valueOf(SystemUtil.getWifiLevel(ApplicationInfo.getContext())));
        }
        UmengUtil.report("pay_family_page_show_count", data);
    }
}
