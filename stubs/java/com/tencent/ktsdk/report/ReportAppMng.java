// Stands in for the Tencent TV SDK's app-usage reports (the installed apps and the app in front).
// This app sends no such reports: both calls only note in the SDK log that they were asked for.
package com.tencent.ktsdk.report;

import android.content.Context;

import com.tencent.ktsdk.common.log.TVCommonLog;

public class ReportAppMng {
    private static final String TAG = "ReportAppMng";

    public static void reportAppList(Context context) {
        TVCommonLog.i(TAG, "reportAppList: not sent");
    }

    public static void reportForgroundApp() {
        TVCommonLog.i(TAG, "reportForgroundApp: not sent");
    }
}
