// Stands in for the sign-in service's token calls. There is no sign-in service here: no token is
// ever refreshed, and every token counts as expired.
package com.tencent.ktcp.vipsdk;

import android.content.Context;

class OAuthClient {
    static String fetchAccessToken(Context context, String accessToken, String expiresIn) {
        AppLog.info("OAuthClient", "no sign-in service: token not refreshed");
        return null;
    }

    static boolean isTokenExpired(Context context, String accessToken) {
        return true;
    }
}
