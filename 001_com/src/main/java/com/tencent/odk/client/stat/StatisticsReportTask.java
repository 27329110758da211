/*
 * Runs the periodic statistics report cycle for UploadStatistics on ExecutorManager.checkExecutor.
 * Each run does one of two things. It may stop the cycle, clearing the shared scheduled flag so
 * the next recorded event can start a new one. Otherwise it reschedules itself one statistics
 * cycle ahead, snapshots every counter into a key=value report, zeroes the counters and hands the
 * report to a ReportUploadJob on the send executor. The cycle keeps going while there are events
 * or upload results and a known network, and ends on the first run where either is missing.
 */
package com.tencent.odk.client.stat;

import android.os.Build;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.repository.DeviceInfo;
import com.tencent.odk.client.service.report.NetworkMonitor;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

import java.util.concurrent.TimeUnit;

class StatisticsReportTask
    implements Runnable
{

    StatisticsReportTask(UploadStatistics uploadstatistics)
    {
        stats = uploadstatistics;
    }

    /**
     * Builds the report body from device, app and network details plus the current counters. It
     * must run before resetCounters, or every counter would read zero.
     */
    private String buildReportParams()
    {
        StringBuilder stringbuilder = new StringBuilder(300);
        stringbuilder.append("BossId=YOUR_BOSS_ID");
        stringbuilder.append("&Pwd=YOUR_BOSS_PASSWORD");
        stringbuilder.append("&appkey=");
        stringbuilder.append(AppInfo.getAppKey(stats.context));
        StatCore statcore = StatCore.getInstance(stats.context);
        stringbuilder.append("&omgid=");
        stringbuilder.append(statcore.getAppKey());
        stringbuilder.append("&omgbizid=");
        stringbuilder.append(statcore.getQqNum());
        stringbuilder.append("&android_id=");
        stringbuilder.append(AppInfo.getAndroidId(stats.context));
        stringbuilder.append("&imei=");
        stringbuilder.append(AppInfo.getImei(stats.context));
        stringbuilder.append("&mac=");
        stringbuilder.append(DeviceInfo.getMacAddress(stats.context));
        stringbuilder.append("&model=");
        // Ampersands in device strings are turned into hyphens so they cannot start a new
        // parameter; e.g. a model "A&B" is sent as "A-B".
        stringbuilder.append(Build.MODEL.replaceAll("&", "-"));
        stringbuilder.append("&mf=");
        stringbuilder.append(Build.MANUFACTURER.replaceAll("&", "-"));
        stringbuilder.append("&os=1");
        stringbuilder.append("&os_ver=");
        stringbuilder.append(Build.VERSION.RELEASE);
        stringbuilder.append("&sdk_ver=");
        stringbuilder.append("5.1.9.017");
        stringbuilder.append("&app_ver=");
        stringbuilder.append(AppInfo.getAppVersion(stats.context));
        stringbuilder.append("&ch=");
        stringbuilder.append(StatConfig.getInstallchannel(stats.context));
        stringbuilder.append("&cTime=");
        // Client time is sent in whole seconds: 12345678 ms becomes 12345.
        stringbuilder.append(System.currentTimeMillis() / 1000L);
        stringbuilder.append("&rom=");
        stringbuilder.append(Build.FINGERPRINT.replaceAll("&", "-"));
        stringbuilder.append("&op=");
        stringbuilder.append(DeviceInfo.getOperator(stats.context));
        stringbuilder.append("&cn=");
        stringbuilder.append(DeviceInfo.getCarrierName(stats.context));
        stringbuilder.append("&ct=");
        stringbuilder.append(DeviceInfo.getConnectionType(stats.context));
        stringbuilder.append("&totalCount=");
        // Each counter is sent as its raw value since the last reset; times are the totals, minima
        // and maxima of the cost values the recorders were given.
        stringbuilder.append(stats.totalCount);
        stringbuilder.append("&uploadOkCount=");
        stringbuilder.append(stats.uploadOkCount);
        stringbuilder.append("&uploadFaileCount=");
        stringbuilder.append(stats.uploadFailedCount);
        stringbuilder.append("&otherErrorCount=");
        stringbuilder.append(stats.otherErrorCount);
        stringbuilder.append("&otherErrorTimes=");
        stringbuilder.append(stats.otherErrorTimes);
        stringbuilder.append("&httpErrorCount=");
        stringbuilder.append(stats.httpErrorCount);
        stringbuilder.append("&httpErrorTimes=");
        stringbuilder.append(stats.httpErrorTimes);
        stringbuilder.append("&serverErrorCount=");
        stringbuilder.append(stats.serverErrorCount);
        stringbuilder.append("&serverErrorTimes=");
        stringbuilder.append(stats.serverErrorTimes);
        stringbuilder.append("&reponseMsgErrorCount=");
        stringbuilder.append(stats.responseMsgErrorCount);
        stringbuilder.append("&reponseMsgErrorTimes=");
        stringbuilder.append(stats.responseMsgErrorTimes);
        stringbuilder.append("&serverErrorMsgCount=");
        // Always sent as 0; no counter feeds this field.
        stringbuilder.append(0);
        stringbuilder.append("&unknownhostErrorCount=");
        stringbuilder.append(stats.unknownHostErrorCount);
        stringbuilder.append("&unknownhostErrorTimes=");
        stringbuilder.append(stats.unknownHostErrorTimes);
        stringbuilder.append("&uploadOkMinTime=");
        stringbuilder.append(stats.uploadOkMinTime);
        stringbuilder.append("&uploadOkMaxTime=");
        stringbuilder.append(stats.uploadOkMaxTime);
        stringbuilder.append("&uploadOkTimes=");
        stringbuilder.append(stats.uploadOkTimes);
        stringbuilder.append("&uploadOkTotalTime=");
        stringbuilder.append(stats.uploadOkTotalTime);
        stringbuilder.append("&uploadFailedMaxTime=");
        stringbuilder.append(stats.uploadFailedMaxTime);
        stringbuilder.append("&uploadFailedTimes=");
        stringbuilder.append(stats.uploadFailedTimes);
        stringbuilder.append("&uploadFailedMinTime=");
        stringbuilder.append(stats.uploadFailedMinTime);
        stringbuilder.append("&uploadFailedTotalTime=");
        stringbuilder.append(stats.uploadFailedTotalTime);
        stringbuilder.append("&localDbCount=");
        // Read from the event database when the report is built, not from the in-memory counters,
        // so resetCounters does not zero it.
        stringbuilder.append(EventDatabase.getInstance(stats.context).getStoredCount());
        stringbuilder.append("&bathUploadOkMaxTime=");
        stringbuilder.append(stats.batchUploadOkMaxTime);
        stringbuilder.append("&bathUploadFailedMaxTime=");
        stringbuilder.append(stats.batchUploadFailedMaxTime);
        stringbuilder.append("&bathUploadOkCount=");
        stringbuilder.append(stats.batchUploadOkCount);
        stringbuilder.append("&bathUploadFailedCount=");
        stringbuilder.append(stats.batchUploadFailedCount);
        stringbuilder.append("&bathUploadOkTimes=");
        stringbuilder.append(stats.batchUploadOkTimes);
        stringbuilder.append("&bathUploadFailedTimes=");
        stringbuilder.append(stats.batchUploadFailedTimes);
        stringbuilder.append("&bathUploadOkTotalTime=");
        stringbuilder.append(stats.batchUploadOkTotalTime);
        stringbuilder.append("&bathUploadFailedTotalTime=");
        stringbuilder.append(stats.batchUploadFailedTotalTime);
        stringbuilder.append("&bathUploadOkMinTime=");
        stringbuilder.append(stats.batchUploadOkMinTime);
        stringbuilder.append("&bathUploadFailedMinTime=");
        stringbuilder.append(stats.batchUploadFailedMinTime);
        stringbuilder.append("&_dc=");
        // A random value in [0, 1) makes each report body differ from the last.
        stringbuilder.append(Math.random());
        String s = stringbuilder.toString();
        // The finished string goes through OdkMiscUtils.sanitizeField before it is logged and
        // returned, so the debug log shows exactly what is sent.
        s = OdkMiscUtils.sanitizeField(s);
        OdkLogger.logDebug((new StringBuilder("report : ")).append(s).toString());
        return s;
    }

    @Override
    public void run()
    {
        // With no events and no upload results since the last reset there is nothing to report, so
        // the cycle stops. compareAndSet from true leaves the flag alone if it is already false.
        if (stats.totalCount == 0 && stats.uploadOkCount == 0 && stats.uploadFailedCount == 0 && stats.batchUploadOkCount == 0 && stats.batchUploadFailedCount == 0)
        {
            stats.scheduled.compareAndSet(true, false);
            OdkLogger.logDebug("no event, cancel event statistics");
        } else
        if (!NetworkMonitor.getInstance(stats.context).isNetworkKnown())
        {
            stats.scheduled.compareAndSet(true, false);
            OdkLogger.logDebug("no network, cancel event statistics");
        } else
        {
            // Rescheduling comes first, so the next cycle is already queued even if building the
            // report throws, and the scheduled flag stays true.
            ExecutorManager.checkExecutor.schedule(this, StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);
            String s = buildReportParams();
            // Counters are zeroed right after the snapshot, so each report covers only one cycle.
            stats.resetCounters();
            // The HTTP post runs on the send executor, so network time does not hold up the
            // statistics executor.
            ExecutorManager.executeSendJob(new ReportUploadJob(this, s));
            return;
        }
    }

    final UploadStatistics stats;
}
