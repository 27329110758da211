// Stands in for the Tencent download proxy's native P2P proxy. The app ships no native proxy, so
// isExist answers false and TencentDownloadProxy.init stops there; start only records the call.
package com.tencent.httpproxy;

public class P2PProxy {
    private static boolean sStarted;

    public static boolean isExist() {
        return false;
    }

    public static void initProxy() {
        sStarted = false;
    }

    public static void startProxy() {
        sStarted = true;
    }
}
