// Stands in for the GUID SDK's settings: the guid server's domain, the running mode, the debug
// switch and the size (KB) at which the SDK's log file rolls over.
package com.tencent.oma.push.guid;

public class GuidConfig {
    private static volatile String guidDomain = "test.guid.example";
    private static volatile Mode runningMode = Mode.PASSIVE;
    private static volatile boolean debugEnable = false;

    public static String getGuidDomain() {
        return guidDomain;
    }

    public static void setGuidDomain(String domain) {
        guidDomain = domain;
    }

    public static Mode getRunningMode() {
        return runningMode;
    }

    public static void setRunningMode(Mode mode) {
        runningMode = mode;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static long getMaxLogFileSize() {
        return 1024;
    }
}
