/*
 * Caches the client IP in memory and persists it under "box_ip" through MtaSdkUtils. getIP returns
 * the in-memory value when set, otherwise the persisted one, otherwise an empty string.
 */
package com.tencent.ktsdk.common.log;

import shared.util.text.helper.LogHelper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.ktsdk.report.ServerTimeHelper;

public class IpUtils {
    private static final String TAG = "IpUtils";
    private static String ipaddress = "";

    public static String getIP(Context context, boolean fromServer) {
        if (fromServer) {
            // Only triggers the server request; the value returned below is whatever is cached at
            // this moment.
            ServerTimeHelper.getInstance().getIpDetailInfo("");
        }
        if (!TextUtils.isEmpty(ipaddress)) {
            return ipaddress;
        }
        return MtaSdkUtils.getStringForKey(context, "box_ip", "");
    }

    public static void saveIp(Context context, String ip) {
        // Empty or null input is ignored, so an earlier address is never cleared.
        if (!TextUtils.isEmpty(ip)) {
            IpUtils.ipaddress = ip;
            LogHelper.logConcat("clientIp: ", ip, TAG);

            MtaSdkUtils.setStringForKey(context, "box_ip", ip);
        }
    }
}
