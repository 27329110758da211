// Stands in for the Tencent TV SDK's report module interface (what
// TvTencentSdk.getReportObj() hands out); com.tencent.ktsdk.report.MtaReportMng implements it.
package com.tencent.ktsdk.main.sdk_interface;

public interface ReportInterface {
    void init(String board, String model, String appKey);

    void mtaReport(String reportData);
}
