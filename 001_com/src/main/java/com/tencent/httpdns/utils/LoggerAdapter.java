/*
 * Holds the logger shared across the library, defaulting to android.util.Log; passing null to
 * setDefaultLogger keeps the current one.
 */
package com.tencent.httpdns.utils;

import android.util.Log;

import com.tencent.httpdns.HttpDNS;

public class LoggerAdapter {

    public static HttpDNS.Logger defaultLogger = new DefaultLogger();

    public static void setDefaultLogger(HttpDNS.Logger logger) {
        if (logger == null) {
            return;
        }
        defaultLogger = logger;
    }

    public static class DefaultLogger implements HttpDNS.Logger {

        @Override
        public void log(int level, String tag, String logMessage) {
            Log.println(level, tag, logMessage);
        }
    }
}
