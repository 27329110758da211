/*
 * HTTP callback for I/O stat reports that only logs a warning when the status is not 200; the body
 * and failure cause are ignored.
 */
package com.tencent.odk.client.iostat;

import com.tencent.odk.client.utils.HttpCallback;
import com.tencent.odk.client.utils.OdkLogger;

import java.net.HttpURLConnection;

class IoStatCallback implements HttpCallback {
  final IoStatCollector outer;

  IoStatCallback(IoStatCollector statCollector) {
    this.outer = statCollector;
  }

  @Override
  public void onResult(int statusCode, String body, Throwable reason) {
    if (statusCode != HttpURLConnection.HTTP_OK) {
      OdkLogger.logWarn("report io stat failed");
    }
  }
}
