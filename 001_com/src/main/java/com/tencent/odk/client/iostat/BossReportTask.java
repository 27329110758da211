/*
 * Runnable that posts one built I/O stat payload to the Boss report URL while statistics are
 * enabled; any error is logged, not thrown.
 */
package com.tencent.odk.client.iostat;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.HttpUtils;
import com.tencent.odk.client.utils.OdkLogger;

class BossReportTask implements Runnable {
  final IoStatReportTask outer;
  final String body;

  BossReportTask(IoStatReportTask reportTask, String body) {
    this.outer = reportTask;
    this.body = body;
  }

  @Override
  public void run() {
    try {
      byte[] bytes = body.getBytes();
      if (StatCore.getInstance((Context) null).isStatEnabled()) {
        // The response goes to the IoStatCallback held by the collector behind the owning report
        // task.
        HttpUtils.post(StatConfig.getBossReportUrl(), bytes, outer.outer.callback);
      }
    } catch (Throwable t) {
      OdkLogger.logErrorWithThrowable("report event stat http excute", t);
    }
  }
}
