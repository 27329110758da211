/*
 * Runs one guid report on its own thread. It calls doReport, turns each failure into an error code
 * and message, and clears the client's reportRunning flag in finally so later reports are not
 * rejected. It then tells the optional callback. Only a GuidServerException carries a server code;
 * other failures use -1 with the exception text.
 */
package com.tencent.oma.push.guid;

import android.content.Context;

import com.tencent.oma.common.log.LogUtil;

import java.io.IOException;
import java.util.Map;

class ReportTask implements Runnable {
    final GuidClient client;
    final Context context;
    final String messageId;
    final Map extras;
    final GuidReportCallBack callback;

    ReportTask(GuidClient client, Context context, String messageId,
               Map extras, GuidReportCallBack cb) {
        this.client = client;
        this.context = context;
        this.messageId = messageId;
        this.extras = extras;
        this.callback = cb;
    }

    @Override
    public void run() {
        boolean reportOk = false;
        int errCode = -1;
        String errMsg = null;
        try {
            client.doReport(context, messageId, extras);
            reportOk = true;
        } catch (IOException e) {
            errMsg = e.toString();
            LogUtil.error(e.toString(), e);
        } catch (NetworkUnavailableException e) {
            errMsg = e.toString();
            LogUtil.error(e.toString(), e);
        } catch (GuidServerException e) {
            errCode = e.getCode();
            errMsg = e.getMsg();
            LogUtil.error(e.toString(), e);
        } catch (Throwable e) {
            errMsg = e.toString();
            LogUtil.error("guid report async err " + errMsg, e);
        } finally {
            // Cleared before the callback runs, so the callback may start another report.
            client.reportRunning = false;
        }
        if (callback != null) {
            if (reportOk) {
                callback.onSuccess();
            } else {
                callback.onError(errCode, errMsg);
            }
        }
    }
}
