/*
 * Drives the login QR page: startLogin fills the shared params map, installs a
 * QRCodeLoginSocketHandler as the socket controller and loads the login background. Results and
 * failures come back as handler messages posted by that socket handler.
 */
package com.alvilin.launcher.login;

import com.alvilin.account.LoginListener;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.media.tencent.TencentMedia;

import app.account.AccountApi;

public class QRCodeLoginController extends QrCodeBaseController {
    /**
     * Also read by the socket handler, which re-requests a QR code through it after a connection
     * failure.
     */
    LoginSocketEventController loginSocketEventController = new QRCodeLoginSocketHandler(this);

    public QRCodeLoginController(boolean isLogin, LoginListener loginListener) {
        super(isLogin, loginListener);
    }

    public void startLogin(String source) {
        // State 0 marks the login flow; the pay flows use 1 or 2.
        loginState = 0;
        // Source, guid and device id are only added when not yet logged in; the QR code type and
        // last open id are always set.
        if (!isLogin) {
            params.put("source", source);
            params.put("guid", TencentMedia.getGuid());
            params.put("deviceid", AccountApi.getUuid(ApplicationInfo.getContext()));
        }
        params.put("qrCodeType", "login");
        SerializeUtils serializeUtils = SerializeUtils.getDefaultInstance();
        // Prefers the stored expired open id and falls back to the current open id when none is
        // stored.
        params.put("lastOpenid", serializeUtils.readString("key_expired_open_id", VideoAccountCenter.getOpenId()));
        setSocketController(loginSocketEventController);
        loadBackground2("login");
    }
}
