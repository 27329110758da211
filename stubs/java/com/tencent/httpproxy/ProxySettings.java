// Stands in for the Tencent download proxy's settings: whether downloads run in a separate
// service (TencentDownloadProxy.setUseService) and the CKey generator's start parameter.
package com.tencent.httpproxy;

public class ProxySettings {
    private static final ProxySettings INSTANCE = new ProxySettings();
    private volatile boolean mServiceDownloadEnabled;
    private String mCKeyInitParam = "";

    public static ProxySettings getInstance() {
        return INSTANCE;
    }

    public boolean isServiceDownloadEnabled() {
        return mServiceDownloadEnabled;
    }

    public void setServiceDownloadEnabled(boolean enabled) {
        mServiceDownloadEnabled = enabled;
    }

    public String getCKeyInitParam() {
        return mCKeyInitParam;
    }
}
