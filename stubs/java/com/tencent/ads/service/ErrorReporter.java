// Stands in for the Tencent ad SDK's error report service. Ad reports are not rebuilt: errors are
// written to the SDK log.
package com.tencent.ads.service;

import com.tencent.tads.main.SLog;

public class ErrorReporter {
    public static void report(String reportId, int code) {
        SLog.e("ErrorReporter", "report[" + reportId + "]code[" + code + "]");
    }

    public static void reportException(Throwable e, String where) {
        SLog.e("ErrorReporter", where + ": " + e);
    }
}
