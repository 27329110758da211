// Stands in for the Tencent download proxy's log: keeps the proxy configuration and writes lines
// (file, line, Android priority, tag, text) to logcat.
package com.tencent.httpproxy.util;

import android.util.Log;

import com.tencent.httpproxy.api.ProxyConfig;

public class ProxyLog {
    private static ProxyConfig sConfig;

    public static void setConfig(ProxyConfig config) {
        sConfig = config;
    }

    public static void printLog(String file, int line, int priority, String tag, String msg) {
        Log.println(priority, tag, "[" + file + ":" + line + "] " + msg);
    }
}
