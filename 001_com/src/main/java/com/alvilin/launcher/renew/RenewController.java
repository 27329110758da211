package com.alvilin.launcher.renew;

import com.alvilin.account.LoginListener;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.launcher.login.PayListenerBase;
import com.alvilin.launcher.login.QrCodeBaseController;
import com.alvilin.launcher.widget.QRCodeViewLogin;
import com.alvilin.media.tencent.TencentMedia;

import org.json.JSONObject;

import app.account.AccountApi;

/**
 * VIP renewal QR code, like the tvod and login QR codes over QrCodeBaseController: the code is
 * asked for once the socket connects, and the listener hears the VIP state after the renewal.
 */
public class RenewController extends QrCodeBaseController {
    private final RenewSocketController renewListener = new RenewSocketController();

    public RenewController(boolean touchMode, LoginListener listener) {
        super(touchMode, listener);
    }

    public void start(QRCodeViewLogin view) {
        setView(view);
        loginState = 1;
        params.put("guid", TencentMedia.getGuid());
        params.put("deviceid", AccountApi.getUuid(ApplicationInfo.getContext()));
        params.put("qrCodeType", "renew");
        setSocketController(renewListener);
        loadBackground2("renew");
    }

    /**
     * The page that shows the code; it goes with the QR code request as its source.
     */
    public void setTag(String tag) {
        params.put("source", tag);
    }

    public void release() {
        destroy3();
    }

    @Override
    public void onStateChange(String state) {
        LogUtil.d("RenewController", "renew qrcode state: " + state + " source: " + params.get("source"));
    }

    /**
     * Socket events turned into QrCodeBaseController's UI messages (see QrCodeHandler).
     */
    private class RenewSocketController extends PayListenerBase {
        @Override
        public void onGetQrCodeResult(JSONObject obj) {
            sendMessage(1, obj);
        }

        @Override
        public void onScanned(String userId) {
            sendMessage(2, userId);
        }

        @Override
        public void onLoginSuccess(JSONObject obj) {
            sendMessage(5, obj);
        }

        @Override
        public void onPaySuccess() {
            sendMessage(6, null);
        }

        @Override
        public void onDelivery(JSONObject obj) {
            sendMessage(7, obj);
        }

        @Override
        public void onConnectFailed() {
            // sent for the "connection" event: the code is asked for on the new connection
            emit("getQrCode", buildParams());
        }

        @Override
        public void onReconnectFailed() {
            onStateChange("socket_on_connect_fail");
            sendMessage(MSG_SHOW_ERROR_VIEW, null);
        }

        @Override
        public void onHelloFailed() {
            sendMessage(10, null);
        }
    }
}
