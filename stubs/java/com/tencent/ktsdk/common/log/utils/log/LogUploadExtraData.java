// Stands in for the Tencent TV SDK's log-upload extras: why the log is sent (type, error code and
// kind), which DailyLogUpload puts into the upload URL.
package com.tencent.ktsdk.common.log.utils.log;

public class LogUploadExtraData {
    public int logType;
    public int logErrCode;
    public int logErrType;
}
