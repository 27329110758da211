/*
 * Drives the user-info QR login flow: startQrLogin records the source and QR type in the shared
 * params, installs an anonymous PaymentController as the socket client, then connects to the first
 * host and loads the page background. Every socket callback only posts a message to the
 * main-looper handler of SocketController, so UI and account work run there. On connect it posts
 * MSG_SUCCESS and immediately requests a QR code with buildParams, which carries the params set
 * here.
 */
package com.alvilin.launcher.metro;

import com.alvilin.account.AccountStateAdapter;

import org.json.JSONObject;

/**
 * 用户信息二维码登录
 */
public final class QrLoginController extends SocketController {
    
    private PaymentController listener = new PaymentController() {

        @Override
        public final void onDeliveryResult(JSONObject data) {
            postMessage(MSG_VIP_ACTIVATE, data);
        }
        
        @Override
        public final void onPayResult() {
            postMessage(MSG_VIP_PAID, null);
        }

        @Override
        public final void onQrCodeReceived(JSONObject json) {
            postMessage(MSG_SHOW_QRCODE, json);
        }
        
        @Override
        public final void onLoginSuccess(JSONObject accountInfo) {
            postMessage(MSG_LOGIN, accountInfo);
        }

        @Override
        public final void onConnectFailed() {
            postMessage(MSG_DISCONNECTED, null);
        }
        
        @Override
        public final void onConnected() {
            postMessage(MSG_SUCCESS, null);
            if (listener != null) {
                listener.requestQrCode(buildParams());
            }
        }
        
        @Override
        public final void onScanState(String state) {
            postMessage(MSG_SHOW_STATE, state);
        }

        @Override
        public final void onHelloFailed() {
            postMessage(MSG_RESTART, null);
        }

    };
    
    public QrLoginController(boolean enabled, AccountStateAdapter l) {
        super(enabled, l);
    }
    
    public final void startQrLogin(String source) {
        // Login rather than upgrade state, so onLogin2 and onVipActivated do not call
        // onUpgradeFinished for this flow.
        loginState = LOGIN_STATE_SCAN_LOGIN;
        params.put("source", source);
        params.put("qrCodeType", PAGE_KEY_USER_INFO);
        setQrClient(listener);
        loadBackground2(PAGE_KEY_USER_INFO);
    }
}
