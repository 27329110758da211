// Stands in for the Tencent TV SDK's log-upload request parameters, which DailyLogUpload puts
// into the upload URL.
package com.tencent.ktsdk.common.log.utils.log;

public class LogUploadParams {
    public int netType;
    public String appVersionName;
    public String guid;
    public String userid;
    public String openid;
    public String accessToken;
    public String appid;
    public String qua;
    public String deviceid;
}
