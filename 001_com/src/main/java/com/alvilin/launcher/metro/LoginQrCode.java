/*
 * Drives a login QR code over the socket layer inherited from SocketController. orEmpty resets
 * loginState, fills the request parameters and installs a LoginSession whose callbacks post
 * message codes: 3 on connect, 1 for the QR code, 2 for scan state, 5 on login success, 9 on
 * connect failure and 10 on hello failure. The QR code is requested only from onConnected, once
 * the connection is up.
 */
package com.alvilin.launcher.metro;

import com.alvilin.account.AccountStateAdapter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.api.AccountApi;
import com.alvilin.media.tencent.TencentMedia;

import org.json.JSONObject;

public final class LoginQrCode extends SocketController {
    private LoginSession loginListener = new LoginSession() {

        @Override
        public void onQrCodeReceived(JSONObject result) {
            postMessage(1, result);
        }

        @Override
        public void onLoginSuccess(JSONObject result) {
            postMessage(5, result);
        }

        @Override
        public void onConnected() {
            postMessage(3, null);
            if (loginListener != null) {
                loginListener.requestQrCode(buildParams());
            }
        }

        @Override
        public void onConnectFailed() {
            postMessage(9, null);
        }

        @Override
        public void onHelloFailed() {
            postMessage(10, null);
        }

        @Override
        public void onScanState(String exData) {
            postMessage(2, exData);
        }
    };

    public LoginQrCode(boolean isUnityPlayer, AccountStateAdapter adapter) {
        super(isUnityPlayer, adapter);
    }

    public void orEmpty(String source) {
        loginState = 0;
        // source, guid and deviceid are added only when enabled is false; qrCodeType is set in
        // either case.
        if (!enabled) {
            params.put("source", source);
            params.put("guid", TencentMedia.getGuid());
            params.put("deviceid",
                    AccountApi.getCachedDeviceId(ApplicationInfo.getContext()));
        }
        params.put("qrCodeType", "login");
        setQrClient(loginListener);
        loadBackground2("login");
    }

}
