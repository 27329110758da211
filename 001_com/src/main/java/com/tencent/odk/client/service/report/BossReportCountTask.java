/*
 * Posts a count, together with app and device fields, as a form-encoded body to the boss report
 * URL, and hands the response to a BossReportCallback that gets the same parameter string. Nothing
 * is sent, and nothing is retried, when NetworkMonitor reports no known connection. Any exception
 * while building or posting is only logged.
 */
package com.tencent.odk.client.service.report;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.DeviceInfo;
import com.tencent.odk.client.utils.HttpUtils;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

public class BossReportCountTask implements Runnable {
    private long count;
    private Context context;

    public BossReportCountTask(Context context, long count) {
        this.count = 0L;
        this.context = context;
        this.count = count;
    }

    private String buildRequestParams() {
        StringBuilder builder;
        (builder = new StringBuilder()).append("BossId=BOSS_ID&Pwd=BOSS_PASSWORD&count=").append(this.count);
        builder.append("&appkey=").append(com.tencent.odk.client.repository.AppInfo.getAppKey(this.context));
        builder.append("&ui=").append(com.tencent.odk.client.repository.AppInfo.getUserId(this.context));
        builder.append("&omgid=").append("");
        builder.append("&omgbizid=").append("");
        builder.append("&ov=").append(DeviceInfo.getOsVersion(this.context));
        // Any '&' in the device model is replaced with '-' so the value cannot split into an extra
        // parameter of the form body.
        builder.append("&md=").append(DeviceInfo.getDeviceModel(this.context).replaceAll("&", "-"));
        builder.append("&appid=").append("");
        builder.append("&av=").append(com.tencent.odk.client.repository.AppInfo.getAppVersion(this.context));
        builder.append("&sv=").append("5.1.9.017");
        // A random value that changes on every request, from 0 up to about 9.22e18. Math.round of
        // a double returns a long, so it fits.
        builder.append("&_dc=").append(Math.round(Math.random() * 9.223372036854776E18D));
        return OdkMiscUtils.sanitizeField(builder.toString());
    }

    @Override
    public void run() {
        // isNetworkKnown may re-read the connection state first; if it still shows no connection,
        // the count is dropped for this run.
        if(!NetworkMonitor.getInstance(this.context).isNetworkKnown()) {
            return;
        }
        try {
            String params = this.buildRequestParams();
            HttpUtils.post(StatConfig.getBossReportUrl(), params.getBytes(), new BossReportCallback(this.context, params));
        } catch (Throwable e) {
            OdkLogger.logErrorWithThrowable("send record num", e);
        }
    }
}
