// Stand-in for PPTV's p2p MediaSDK (com.pplive.sdk, a vendor library with a native engine that no
// registry serves). It keeps the settings the caller gives and reports the engine as started; no
// engine runs behind it, so its local record.m3u8 server does not answer.
package com.pplive.sdk;

public class MediaSDK {
    public static String logPath;
    public static String libPath;
    public static boolean logOn;
    public static int logLevel;

    public static long startP2PEngine(String gid, String pid, String auth) {
        return 0;
    }
}
