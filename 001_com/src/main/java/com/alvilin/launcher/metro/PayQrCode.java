/*
 * Drives a pay QR code over the socket layer inherited from SocketController. startPay fills the
 * request parameters and installs a PaymentController whose callbacks post message codes: 3 on
 * connect followed by the QR request, 1 for the QR code, 2 for scan state, 5 on login success, 6
 * on pay result, 7 on delivery result, 0 on connect failure and 10 on hello failure.
 */
package com.alvilin.launcher.metro;

import android.os.RemoteException;

import com.alvilin.account.AccountStateAdapter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.media.tencent.TencentMedia;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PayQrCode extends SocketController {
    /**
     * Copy of the caller's parameters for the backend pay report; null when startPay received
     * none.
     */
    private Map<String, String> params2;
    private PaymentController payListener = new PaymentController() {

        @Override
        public void onQrCodeReceived(JSONObject result) {
            postMessage(1, result);
        }

        @Override
        public void onConnected() {
            postMessage(3, null);
            if (payListener != null) {
                payListener.requestQrCode(buildParams());
            }
        }

        @Override
        public void onConnectFailed() {
            postMessage(0, null);
        }

        @Override
        public void onHelloFailed() {
            postMessage(10, null);
        }

        @Override
        public void onScanState(String exData) {
            postMessage(2, exData);
        }

        @Override
        public void onLoginSuccess(JSONObject result) {
            postMessage(5, result);
        }

        // Reports params2 to the backend service when present; a RemoteException is logged and
        // message 6 is still posted.
        @Override
        public void onPayResult() {
            if (params2 != null) {
                try {
                    AlvilinApplication.getBackendService().reportPayResult(params2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            postMessage(6, null);
        }

        @Override
        public void onDeliveryResult(JSONObject result) {
            postMessage(7, result);
        }
    };

    public PayQrCode(boolean isUnityPlayer, AccountStateAdapter adapter) {
        super(isUnityPlayer, adapter);
    }

    /**
     * 启动支付流程
     *
     * @param source
     *            渠道来源，必须是一个字符串
     * @param params
     *            参数
     */
    public void startPay(String source, Map<String, String> params) {
        // Caller params set loginState to 2 and are copied into both maps; without them,
        // loginState is 1 and no report is sent.
        if (params != null) {
            params2 = new HashMap<String, String>();
            loginState = 2;
            for (String key : params.keySet()) {
                this.params.put(key, params.get(key));
                params2.put(key, params.get(key));
            }

            // Only params2 renames program_poster to source; the request params keep
            // program_poster.
            if (params2.containsKey("program_poster")) {
                params2.put("source", params2.get("program_poster"));
                params2.remove("program_poster");
            }
        } else {
            params2 = null;
            loginState = 1;
        }

        // These are put after the loop, so the source argument replaces any source supplied in
        // params.
        this.params.put("source", source);
        this.params.put("guid", TencentMedia.getGuid());
        this.params.put("deviceid",
                AccountApi.getCachedDeviceId(ApplicationInfo.getContext()));
        this.params.put("qrCodeType", "pay");
        setQrClient(payListener);
        loadBackground2("pay");
    }
}
