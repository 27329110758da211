// Stands in for the Tencent ad SDK's report service. Ad reports are not rebuilt: each report the
// ad code makes (exposure, click, action, play item) is written to the SDK log, and exposure marks
// the order as seen, as the loader expects before it clears the flags.
package com.tencent.tads.report;

import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.main.SLog;

public class AdReporter {
    private static final String TAG = "AdReporter";

    public static void reportExposure(TadOrder order, boolean isPv) {
        if (isPv) {
            order.isPv = true;
        } else {
            order.isExposured = true;
        }
        SLog.d(TAG, "exposure oid[" + order.getOid() + "]pv[" + isPv + "]");
    }

    public static void reportExposure(TadEmptyItem item, boolean isPv) {
        if (isPv) {
            item.isPv = true;
        } else {
            item.isExposured = true;
        }
        SLog.d(TAG, "empty exposure oid[" + item.getOid() + "]pv[" + isPv + "]");
    }

    public static void reportAction(TadOrder order, int action) {
        SLog.d(TAG, "action oid[" + order.getOid() + "]action[" + action + "]");
    }

    public static void doClickPing(TadOrder order) {
        SLog.d(TAG, "click oid[" + order.getOid() + "]");
    }

    public static void addReportItem(TadOrder order, int code) {
        SLog.d(TAG, "report item oid[" + order.getOid() + "]code[" + code + "]");
    }
}
