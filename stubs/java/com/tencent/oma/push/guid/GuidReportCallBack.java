// Stands in for the GUID SDK's callback of a guid report.
package com.tencent.oma.push.guid;

public interface GuidReportCallBack {
    void onSuccess();

    void onError(int code, String msg);
}
