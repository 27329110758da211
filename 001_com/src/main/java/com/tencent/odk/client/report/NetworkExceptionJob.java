/*
 * Network-failure variant of the report job, always of error type 1, that adds batch and DNS
 * details to the base parameters. These are every address the report host resolves to, the address
 * in use, and every local IP address. The host name is read once from the stat report URL when the
 * class loads.
 */
package com.tencent.odk.client.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.LocalIpUtils;
import com.tencent.odk.client.utils.OdkLogger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class NetworkExceptionJob extends ExceptionHandleJob {
    private int batchCount = 1;
    /**
     * Stays empty if the configured report URL does not parse.
     */
    private static String reportHost = "";

    static {
        try {
            String reportUrl = StatConfig.getStatReportUrl();
            URL url = new URL(reportUrl);
            reportHost = url.getHost();
        } catch (MalformedURLException e) {
            OdkLogger.logWarnWithThrowable("HandleNetworkExceptionJob", e);
        }
    }

    /**
     * The last argument is stored as the batch count, not as an error type; the report type is
     * fixed at 1.
     */
    public NetworkExceptionJob(Context context, Throwable throwable,
                        int errorCode, String threadName, String errorMsg, int batchCount) {
        super(context, throwable, errorCode, threadName, errorMsg, 1);
        this.batchCount = batchCount;
    }

    @Override
    protected StringBuilder buildReportData(Context context,
                                            String errorTrace, String errorMsg, String threadName,
                                            int errorCode, int errorType) {
        StringBuilder postParams = super.buildReportData(context, errorTrace, errorMsg, threadName, errorCode, errorType);
        // Any count other than 1 marks the report as a batch; e.g. 5 gives batch=1 and
        // event_count=5.
        if (this.batchCount != 1) {
            postParams.append("&batch=1");
        } else {
            postParams.append("&batch=0");
        }
        postParams.append("&event_count=");
        postParams.append(this.batchCount);
        InetAddress[] reportIPs = null;

        try {
            // For error code 4009 no lookup is made, so the report gets hostip1=unknown.
            if (errorCode != 4009){
                reportIPs = InetAddress.getAllByName(reportHost);
            }
            if (reportIPs == null || reportIPs.length <= 0) {
                postParams.append("&hostip1=unknown");
            } else {
                postParams.append("&host_ip_count=" + reportIPs.length);
                int i = 1;
                InetAddress[] addresses = reportIPs;
                int length = reportIPs.length;

                InetAddress ip;
                for (int index = 0; index < length; ++index) {
                    ip = addresses[index];
                    OdkLogger.logDebug("address : " + ip.getHostAddress());
                    postParams.append("&hostip");
                    postParams.append(i);
                    postParams.append("=");
                    postParams.append(ip.getHostAddress());
                    ++i;
                }
                String currentHostIp = "";
                // For 4008 the address in use is taken from the error message; otherwise, or when
                // that yields nothing, a new lookup supplies it.
                if (errorCode == 4008) {
                    currentHostIp = extractHostFromMessage(errorMsg);
                }
                if (TextUtils.isEmpty(currentHostIp) && errorCode != 4009) {
                    ip = InetAddress.getByName(reportHost);
                    if (ip != null) {
                        currentHostIp = ip.getHostAddress();
                    }
                }

                postParams.append("&current_host_ip=" + currentHostIp);
            }
        } catch (Exception e) {
            // A failed lookup, such as an unknown host, appends host_ip_count=0, and the local
            // addresses below are still added.
            postParams.append("&host_ip_count=0");
        }

        List localIps = LocalIpUtils.getLocalIpAddresses();
        postParams.append(new StringBuilder("&local_ip_count=").append(localIps.size()).toString());
        int j = 1;

        Iterator iterator = localIps.iterator();

        while (iterator.hasNext()) {
            String localIp = (String) iterator.next();
            postParams.append("&localip");
            postParams.append(j);
            postParams.append("=");
            postParams.append(localIp);
            ++j;
        }

        return postParams;
    }

    private static String extractHostFromMessage(String exceptionMessage) {
        String suffix = "(port 80)";
        int suffixIndex = exceptionMessage.lastIndexOf(suffix);
        if (suffixIndex == -1) {
            return "";
        }
        String trimmedMessage = exceptionMessage.substring(0, suffixIndex);
        int hostColonIndex = trimmedMessage.lastIndexOf("/");
        int hostStartIndex = 1 + hostColonIndex;
        if (hostStartIndex == 0) {
            return "";
        }
        int hostEndIndex = suffixIndex;
        String hostStr = trimmedMessage.substring(hostStartIndex, hostEndIndex);
        return hostStr.replace(" " + suffix, "");
    }
}
