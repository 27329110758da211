// Stands in for the QQ sign-in SDK's user-info request (com.tencent.connect, not served by any
// registry). No QQ server answers here: the listener gets an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(Tencent.ERROR_NO_SIGN_IN, "no QQ user info on this device",
                    token == null ? null : token.getOpenId()));
        }
    }
}
