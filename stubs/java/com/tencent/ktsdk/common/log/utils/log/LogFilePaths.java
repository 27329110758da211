// Stands in for the Tencent TV SDK's set of log folders that DailyLogUpload zips and uploads.
package com.tencent.ktsdk.common.log.utils.log;

public class LogFilePaths {
    public String dailyLogDir;
    public String dailyLogDirOld;
    public String dailyLogZipPath;
    public String totalLogDir;
    public boolean isUploadTotalLog;
    public String crashLogDir;
    public String screencapDir;
    public String logcatDir;
}
