/*
 * Runs the tvod QR code flow. requestTvodQrCode fills the shared params, picks the login state,
 * installs its socket controller and starts the connection and background load. When onConnected
 * is invoked, it emits getQrCode with the JSON from buildParams.
 */
package com.alvilin.launcher.login;

import com.alvilin.account.LoginListener;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.media.tencent.TencentMedia;

import java.util.HashMap;
import java.util.Map;

import app.account.AccountApi;

public class TvodQrCodeController extends QrCodeBaseController {
    Map<String, String> tvodParams;
    /**
     * Built with this controller as owner; serves both as the socket controller and as the emitter
     * for getQrCode.
     */
    private PayListenerBase tvodListener =  new TvodSocketController(this);

    public TvodQrCodeController(boolean islogin, LoginListener listener) {
        super(islogin,listener);
    }

    public void requestQrCode() {
        if (tvodListener != null) {
            tvodListener.emit("getQrCode", buildParams());
        }
    }

    @Override
    protected void onConnected() {
        requestQrCode();
    }



    public void requestTvodQrCode(String source, Map<String, String> tvodParamsIn) {
        if (tvodParamsIn != null) {
            tvodParams = new HashMap<String, String>();
            // With program params the state is 2, so login callbacks also call onPlay; without
            // them it is 1.
            loginState = 2;
            for (String key : tvodParamsIn.keySet()) {
                params.put(key, tvodParamsIn.get(key));
                tvodParams.put(key, tvodParamsIn.get(key));
            }
            // Only tvodParams renames the key, so {program_poster: p} becomes {source: p} there
            // while params keeps program_poster.
            if (tvodParams.containsKey("program_poster")) {
                tvodParams.put("source", tvodParams.get("program_poster"));
                tvodParams.remove("program_poster");
            }
        } else {
            loginState = 1;
        }

        // Set after the copied params, so these four keys override same-named entries from
        // tvodParamsIn.
        params.put("source", source);
        params.put("guid", TencentMedia.getGuid());
        params.put("deviceid", AccountApi.getUuid(ApplicationInfo.getContext()));
        params.put("qrCodeType", "tvod");
        // Must come before loadBackground2, which connects through this controller.
        setSocketController(tvodListener);
        loadBackground2("tvod");
    }
}
