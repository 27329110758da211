// Stands in for the Tencent video player SDK's global settings: the box's OTT flag and the extra
// information the SDK passes with each play request.
package com.tencent.qqlive.mediaplayer.config;

public class TencentVideo {
    private static int sOttFlag;
    private static String sExtraInfo = "";

    public static void setOttFlag(int ottFlag) {
        sOttFlag = ottFlag;
    }

    public static void setExtraInfo(String extraInfo) {
        sExtraInfo = extraInfo == null ? "" : extraInfo;
    }
}
