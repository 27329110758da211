// Stands in for the ad SDK's holder of the host app's account details (mid, QQ, open id, app id,
// guid, service code) sent with ad requests. The app gives the ad SDK none: all are "" and the
// service code 0.
package com.tencent.ads.service;

public class AdServiceHelper {
    private static final AdServiceHelper INSTANCE = new AdServiceHelper();

    public static AdServiceHelper getInstance() {
        return INSTANCE;
    }

    public int getServiceCode() {
        return 0;
    }

    public String getMid() {
        return "";
    }

    public String getQq() {
        return "";
    }

    public String getOpenId() {
        return "";
    }

    public String getOauthConsumerKey() {
        return "";
    }

    public String getAppId() {
        return "";
    }

    public String getGuid() {
        return "";
    }
}
