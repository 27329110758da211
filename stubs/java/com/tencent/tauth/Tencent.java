// Stands in for the QQ sign-in SDK's entry (com.tencent.tauth, not served by any registry). The
// box has no QQ app to sign in with: a sign-in answers an error, and the session is valid only
// while a token and an open id given back to it (setAccessToken, setOpenId) have not expired.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    /** The error code of a sign-in that cannot be made here. */
    public static final int ERROR_NO_SIGN_IN = -1;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** expiresIn: seconds from now, as the sign-in answers it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NO_SIGN_IN, "no QQ sign-in on this device", scope));
        }
        return ERROR_NO_SIGN_IN;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    /** Hands a sign-in screen's result to the listener; no sign-in screen runs here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
