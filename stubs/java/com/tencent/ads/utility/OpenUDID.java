// Stands in for the OpenUDID library the ad SDK uses for a device id shared between apps. Here no
// other app is asked: syncContext makes, once per process, a random 64-bit id in hex.
package com.tencent.ads.utility;

import java.security.SecureRandom;

public class OpenUDID {
    private static volatile String openUdid;

    public static synchronized void syncContext() {
        if (openUdid == null) {
            openUdid = Long.toHexString(new SecureRandom().nextLong());
        }
    }

    public static String getOpenUDIDInContext() {
        return openUdid;
    }
}
