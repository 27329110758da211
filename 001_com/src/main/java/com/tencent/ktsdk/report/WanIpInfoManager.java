/*
 * Keeps two static strings shared by every caller: a detail string for the WAN IP and a one-line
 * summary of the last playback. The detail string is saved through MtaSdkUtils under wan_ip_info
 * and read back whenever the field is empty. videoCallbackInfo builds the summary and asks
 * ServerTimeHelper for details only when the reported IP is absent from the detail text.
 * fetchIpDetailInfo replaces that text, and printWanIpInfo logs both strings.
 */
package com.tencent.ktsdk.report;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

import java.util.HashMap;

/**
 * 记录wan ip详细信息及最近一次播放的ip信息
 */

public class WanIpInfoManager {
    private final static String TAG = "WanIpInfoManager";
    private static String wanIpInfo = "";
    private static String lastPlayerInfo = "";
    private static String WAN_IP_INFO = "wan_ip_info";

    //获取WanIpInfo
    public static void fetchIpDetailInfo(String infoIp, String lastWanIp, String cuWanIpInfo, String lastWanIpInfo) {
        if (TextUtils.isEmpty(infoIp)) {
            return;
        }

        // Example: infoIp "A" with lastWanIp "a" keeps only cuWanIpInfo; a different last IP gives
        // "cuWanIpInfo,lastWanIpInfo"; an empty last IP keeps only the current one.
        if (!TextUtils.isEmpty(lastWanIp)) {
            if (infoIp.equalsIgnoreCase(lastWanIp)) {
                wanIpInfo = cuWanIpInfo;
            } else {
                wanIpInfo = cuWanIpInfo + "," + lastWanIpInfo;
            }
        } else {
            wanIpInfo = cuWanIpInfo;
        }
        MtaSdkUtils.setStringForKey(null, WAN_IP_INFO, wanIpInfo);
        TVCommonLog.i(TAG, "fetchIpDetailInfo, wanIpInfo: " + wanIpInfo);
    }

    public static void printWanIpInfo() {
        if (TextUtils.isEmpty(wanIpInfo)) {
            wanIpInfo = MtaSdkUtils.getStringForKey(null, WAN_IP_INFO, "");
        }
        if (!TextUtils.isEmpty(lastPlayerInfo)) {
            TVCommonLog.i(TAG, "printWanIpInfo, lastPlayerVideoInfo: " + lastPlayerInfo + ",ipInfo:" + wanIpInfo);
        } else {
            TVCommonLog.i(TAG, "printWanIpInfo, ipInfo:" + wanIpInfo);
        }
    }

    //记录播放返回的ip、下载host、付费状态和cid/vid，ip未记录过时再获取其详细信息
    public static void videoCallbackInfo(TVK_NetVideoInfo videoInfo, String cid, String vid) {
        if (videoInfo == null) {
            return;
        }
        String wanIp = videoInfo.getWanIP();
        if (TextUtils.isEmpty(wanIp)) {
            return;
        }
        TVCommonLog.i(TAG, "videoCallbackInfo ip: " + wanIp);
        StringBuffer sbLastPlayerInfo = new StringBuffer();
        sbLastPlayerInfo.append("ip:");
        sbLastPlayerInfo.append(wanIp);
        HashMap<Integer, String> htsdown = videoInfo.getVideoDownloadHostMap();
        // Only the host stored under key 0 is recorded.
        if (htsdown != null && htsdown.size() > 0 && htsdown.containsKey(0)) {
            String cdnip = htsdown.get(0);
            sbLastPlayerInfo.append(",cnd:");
            sbLastPlayerInfo.append(cdnip);
        }

        if (TextUtils.isEmpty(wanIpInfo)) {
            wanIpInfo = MtaSdkUtils.getStringForKey(null, WAN_IP_INFO, "");
        }
        sbLastPlayerInfo.append(",chargeState:");
        sbLastPlayerInfo.append(videoInfo.getPayCh());
        sbLastPlayerInfo.append(",state:");
        sbLastPlayerInfo.append(videoInfo.getSt());
        // Both ids are appended when either one is non-empty, so the other may show as "null"; the
        // result reads like "ip:X,cnd:H,chargeState:P,state:S,cid:C,vid:V".
        if (!TextUtils.isEmpty(cid) || !TextUtils.isEmpty(vid)) {
            sbLastPlayerInfo.append(",cid:");
            sbLastPlayerInfo.append(cid);
            sbLastPlayerInfo.append(",vid:");
            sbLastPlayerInfo.append(vid);
        }
        lastPlayerInfo = sbLastPlayerInfo.toString();
        // This is a plain substring check on the detail text, which is reloaded above when empty,
        // so an IP that is already stored triggers no new detail request.
        if (!wanIpInfo.contains(wanIp)) {
            ServerTimeHelper.getInstance().getIpDetailInfo(wanIp);
            TVCommonLog.i(TAG, "videoCallbackInfo info: " + lastPlayerInfo);
        } else {
            TVCommonLog.i(TAG, "videoCallbackInfo info: " + lastPlayerInfo + ",ipInfo: " + wanIpInfo);
        }
    }
}
