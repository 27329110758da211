// Stands in for the ad SDK's cipher for the user data sent with ad requests. This app requests no
// SDK ads and sends no user data to an ad server, so the cipher gives "" (nothing to send).
package com.tencent.ads.utility;

public class EncryptUtil {
    public static String encryptUserData(String data) {
        return "";
    }
}
