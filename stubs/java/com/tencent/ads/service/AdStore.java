// Stands in for the ad SDK's store of what the ad server sent (device class, mid, uin, current
// request id, URL intercept list). This app requests no SDK ads, so the store stays empty: no ids,
// no request, and an empty black list (nothing intercepted but empty URLs).
package com.tencent.ads.service;

import java.util.ArrayList;
import java.util.List;

public class AdStore {
    private static final AdStore INSTANCE = new AdStore();
    private final List<String> interceptList = new ArrayList<String>();

    public static AdStore getInstance() {
        return INSTANCE;
    }

    public int getDevice() {
        return 0;
    }

    public String getMid() {
        return "";
    }

    public String getUin() {
        return "";
    }

    public String getCurrentReqId() {
        return "";
    }

    public List<String> getInterceptList() {
        return interceptList;
    }

    public boolean isWhiteList() {
        return false;
    }
}
