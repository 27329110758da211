/*
 * Periodic job that turns the collector's counters into a form-encoded report and hands it off. A
 * run stops and clears the collector's reportScheduled flag if statistics are disabled or no
 * database call was recorded. Otherwise it reschedules itself for the next cycle, builds the
 * payload and resets the counters. It then either stores the payload in EventDatabase or queues a
 * BossReportTask on the send executor, depending on NetworkMonitor.
 */
package com.tencent.odk.client.iostat;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.repository.DeviceInfo;
import com.tencent.odk.client.service.report.NetworkMonitor;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;

import java.util.concurrent.TimeUnit;

class IoStatReportTask implements Runnable {
  final IoStatCollector outer;

  IoStatReportTask(IoStatCollector statCollector) {
    this.outer = statCollector;
  }

  @Override
  public void run() {

    // Returning without rescheduling ends the cycle chain; clearing the flag lets the next record
    // call start a new one.
    if (!StatCore.getInstance((Context) null).isStatEnabled()) {
      //统计已关闭，停止定时器
      outer.reportScheduled.compareAndSet(true, false);
      return;
    }

    // An idle cycle also ends the chain rather than sending an all-zero report.
    if (0 == outer.insertTimes && 0 == outer.updateTimes && 0 == outer.deleteTimes && 0 == outer.queryTimes) {
      outer.reportScheduled.compareAndSet(true, false);
      OdkLogger.logDebug("no sql operator, cancel io statistics");
      return;
    }

    //一个统计周期后继续统计
    ExecutorManager.checkExecutor.schedule(this, StatConfig.getStatisticsCycle(), TimeUnit.MILLISECONDS);

    // Building comes before resetCounters so the payload holds this cycle's values; the reset then
    // starts the next cycle from zero.
    String content = build();
    outer.resetCounters();

    // Either way the counters are already reset, so from here on this cycle's data exists only in
    // content.
    if (!NetworkMonitor.getInstance(outer.context).isNetworkKnown()) {//保存到数据库
      EventDatabase.getInstance(outer.context).saveIoStatContent(content);
    } else {//交给发送线程上报
      // BossReportTask gets this task so it can reach the collector's callback.
      ExecutorManager.executeSendJob(new BossReportTask(this, content));
    }
  }

  private String build() {
    // The initial capacity of 300 is only a sizing hint; the builder grows as needed.
    StringBuilder payload = new StringBuilder(300);
    payload.append("BossId=YOUR_BOSS_ID&Pwd=YOUR_BOSS_PASSWORD&appkey=")
       .append(AppInfo.getAppKey(outer.context));

    // omgid takes StatCore's app key, while appkey above comes from AppInfo.
    StatCore statCore  = StatCore.getInstance(outer.context);

    // Values are appended raw as key=value pairs joined by '&'; model, manufacturer and
    // fingerprint have '&' replaced by '-' so they cannot split a pair.
    payload
        .append("&omgid=").append(statCore.getAppKey())
        .append("&android_id=").append(AppInfo.getAndroidId(outer.context))
        .append("&imei=").append(AppInfo.getImei(outer.context))
        .append("&mac=").append(DeviceInfo.getMacAddress(outer.context))
        .append("&model=").append(android.os.Build.MODEL.replaceAll("&", "-"))
        .append("&mf=").append(android.os.Build.MANUFACTURER.replaceAll("&", "-"))
        .append("&os=").append("1")
        .append("&os_ver=")
        .append(android.os.Build.VERSION.RELEASE)
        .append("&sdk_ver=").append("5.1.9.017")
        .append("&app_ver=")
        .append(AppInfo.getAppVersion(outer.context))
        .append("&ch=")
        .append(StatConfig.getInstallchannel(outer.context))
        .append("&cTime=")
        .append(System.currentTimeMillis()/1000)
        .append("&rom=")
        .append(android.os.Build.FINGERPRINT.replaceAll("&", "-"))
        .append("&op=").append(DeviceInfo.getOperator(outer.context))
        .append("&cn=").append(DeviceInfo.getCarrierName(outer.context))
        .append("&ct=").append(DeviceInfo.getConnectionType(outer.context))
        .append("&process_name=").append(DeviceInfo.getProcessName(outer.context))
        .append("&availableRomSize=").append(DeviceInfo.getAvailableRomSize())
        .append("&dbCount=").append(EventDatabase.getInstance(outer.context).getStoredCount())
        .append("&insert_times=").append(outer.insertTimes)
        .append("&real_insert_count=").append(outer.realInsertCount)
        .append("&need_insert_count=").append(outer.needInsertCount)
        .append("&insert_total_time=").append(outer.insertTotalTime)
        .append("&insert_min_time=").append(outer.insertMinTime)
        .append("&insert_max_time=").append(outer.insertMaxTime)
        .append("&insert_ok_times=").append(outer.insertOkTimes)
        .append("&insert_failed_times=").append(outer.insertFailedTimes)
        .append("&insert_not_total_completed_times=").append(outer.insertNotTotalCompletedTimes)

        .append("&update_times=").append(outer.updateTimes)
        .append("&real_update_count=").append(outer.realUpdateCount)
        .append("&need_update_count=").append(outer.needUpdateCount)
        .append("&update_total_time=").append(outer.updateTotalTime)
        .append("&update_min_time=").append(outer.updateMinTime)
        .append("&update_max_time=").append(outer.updateMaxTime)
        .append("&update_ok_times=").append(outer.updateOkTimes)
        .append("&update_failed_times=").append(outer.updateFailedTimes)
        .append("&update_not_total_completed_times=").append(outer.updateNotTotalCompletedTimes)

        .append("&delete_times=").append(outer.deleteTimes)
        .append("&real_delete_count=").append(outer.realDeleteCount)
        .append("&need_delete_count=").append(outer.needDeleteCount)
        .append("&delete_total_time=").append(outer.deleteTotalTime)
        .append("&delete_min_time=").append(outer.deleteMinTime)
        .append("&delete_max_time=").append(outer.deleteMaxTime)
        .append("&delete_ok_times=").append(outer.deleteOkTimes)
        .append("&delete_failed_times=").append(outer.deleteFailedTimes)
        .append("&delete_not_total_completed_times=").append(outer.deleteNotTotalCompletedTimes)

        .append("&query_times=").append(outer.queryTimes)
        .append("&query_total_time=").append(outer.queryTotalTime)
        .append("&query_min_time=").append(outer.queryMinTime)
        .append("&query_max_time=").append(outer.queryMaxTime)
        .append("&query_count=").append(outer.queryCount)
        .append("&query_db_count=").append(outer.queryDbCount)


        .append("&_dc=").append(Math.random());
    // The full string, including cTime in whole seconds and a random _dc value, is passed through
    // OdkMiscUtils.sanitizeField before use.
    String eventContent = OdkMiscUtils.sanitizeField(payload.toString());
    // Logs the length in characters; the post later converts the string to bytes with the default
    // charset.
    OdkLogger.logDebug("io stat : " + eventContent.length() + " bytes");
    return eventContent;
  }
}
