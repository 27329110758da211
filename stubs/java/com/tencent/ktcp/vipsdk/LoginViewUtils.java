// Stands in for the VIP SDK's embeddable QR sign-in view: hands on to the newer SDK's view
// (com.tencent.ktsdk.vipcharge.LoginViewUtils) and forwards its events to this SDK's listener.
package com.tencent.ktcp.vipsdk;

import android.content.Context;
import android.view.View;

import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

class LoginViewUtils {
    private static final LoginViewUtils INSTANCE = new LoginViewUtils();

    static LoginViewUtils getInstance() {
        return INSTANCE;
    }

    View createQrcodeView(Context context, final TencentVideoVipMgr.OnLoginViewEventListener listener) {
        return com.tencent.ktsdk.vipcharge.LoginViewUtils.getInstance().getLoginQrcodeView(context,
                new VipchargeInterface.OnLoginViewEventListener() {
                    @Override
                    public void OnLoginViewGetQrcodeSuccess() {
                        listener.OnLoginViewGetQrcodeSuccess();
                    }

                    @Override
                    public void OnLoginViewGetQrcodeFail() {
                        listener.OnLoginViewGetQrcodeFail();
                    }

                    @Override
                    public void OnLoginViewLoginSuccess() {
                        listener.OnLoginViewLoginSuccess();
                    }

                    @Override
                    public void OnLoginViewLoginFail() {
                        listener.OnLoginViewLoginFail();
                    }
                });
    }

    void destroy() {
        com.tencent.ktsdk.vipcharge.LoginViewUtils.getInstance().destroyLoginQrcodeView();
    }
}
