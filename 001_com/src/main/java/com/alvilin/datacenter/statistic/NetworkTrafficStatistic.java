/*
 * Measures how many bytes this app's uid has received and sent since a baseline, and reports the
 * difference in kilobytes to a registered service every thirty minutes and once more on stop.
 * startStatistic records the baseline from TrafficStats and starts a background looper thread.
 * That thread's handler uploads and then reschedules itself. stopAndUploadStatistic stops that
 * thread, uploads one last time and drops the service. All state is static, so only one session is
 * tracked at a time, and registerService must have been called for an upload to send anything.
 */
package com.alvilin.datacenter.statistic;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.alvilin.backend.StatisticService;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.util.HashMap;

/**
 * 定时统计并上传网络流大小(p2p 模块)
 */
public class NetworkTrafficStatistic {
    private static final String TAG = "NetworkTrafficStatistic";
    private static StatisticService sService;
    private static final int MSG_UPLOAD_STATISTIC = 1;
    //  半小时上传一次流量
    private static final int HALF_HOUR = 1000 * 60 * 30;
    /**
     * -1 means no baseline has been recorded; uploadStatistic refuses to report while either value
     * is negative.
     */
    private static long sBeginRxSize = -1;
    private static long sBeginTxSize = -1;
    private static Handler sHandler;

    private static void createHandler() {
        try {
            final HandlerThread sThread = new HandlerThread("p2p-statistic");
            sThread.start();
            // Runs on the background thread: after each upload it queues the next one, giving a
            // repeating half-hour cycle until releaseHandler removes the pending messages.
            sHandler = new Handler(sThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_UPLOAD_STATISTIC) {
                        uploadStatistic();
                        sendStatisticMessage(MSG_UPLOAD_STATISTIC, HALF_HOUR);
                    }
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void registerService(StatisticService service) {
        sService = service;
    }

    private static void releaseHandler() {
        try {
            if (sHandler != null) {
                sHandler.removeCallbacksAndMessages(null);
                // Quitting the looper ends the HandlerThread; because sHandler is then null, later
                // sendStatisticMessage calls do nothing.
                sHandler.getLooper().quit();
                sHandler = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void sendStatisticMessage(int what, int delay) {
        if (sHandler != null) {
            // Removing any queued message of the same kind first leaves only one pending upload,
            // so repeated calls reschedule it instead of stacking.
            sHandler.removeMessages(what);
            sHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * 记录初始值
     */
    public static void startStatistic() {
        try {
            int uid = Process.myUid();
            long rxBytes = TrafficStats.getUidRxBytes(uid);
            long txBytes = TrafficStats.getUidTxBytes(uid);
            // TrafficStats returns -1 when per-uid counters are unavailable; then neither a
            // baseline nor a timer is set.
            if (rxBytes == -1 || txBytes == -1) {
                Log.d(TAG, "refreshNetworkTraffic: Traffic Statistic not supported");
                return;
            }
            sBeginRxSize = rxBytes;
            sBeginTxSize = txBytes;
            Log.d(TAG, "refreshNetworkTraffic: begin Rx size : "
                    + sBeginRxSize + " begin Tx size : " + sBeginTxSize);
            createHandler();
            sendStatisticMessage(MSG_UPLOAD_STATISTIC, HALF_HOUR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void stopAndUploadStatistic() {
        try {
            releaseHandler();
            // The final upload runs on the caller's thread after the periodic messages are
            // cleared; sService is cleared only afterwards so this last report can still be sent.
            uploadStatistic();
            sService = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void uploadStatistic() {
        try {
            int uid = Process.myUid();
            long currentRxSize = TrafficStats.getUidRxBytes(uid);
            long currentTxSize = TrafficStats.getUidTxBytes(uid);
            if (currentRxSize == -1 || currentTxSize == -1 || sBeginRxSize < 0 || sBeginTxSize < 0) {
                Log.d(TAG, "refreshNetworkTraffic: Traffic Statistic not supported");
                return;
            }

            // If either current count is below its baseline, nothing is reported and the baseline
            // stays unchanged.
            if (currentRxSize < sBeginRxSize || currentTxSize < sBeginTxSize) {
                Log.d(TAG, "refreshNetworkTraffic: it must some error occur");
                return;
            }
            long rxSize = currentRxSize - sBeginRxSize;
            long txSize = currentTxSize - sBeginTxSize;
            Log.d(TAG, "refreshNetworkTraffic: rx size : " + rxSize + "  tx size : " + txSize);
            // Reports only when at least 1024 bytes moved in either direction, and sizes are sent
            // as whole KB. For example, 1500 bytes received and 300 sent give download_size 1 and
            // upload_size 0. The baseline moves only after a send, so smaller amounts carry over
            // into the next period.
            if (sService != null && (txSize >= 1024 || rxSize >= 1024)) {
                HashMap params = new HashMap<>();
                params.put("session_id", "p2p_traffic_" + AlvilinSettingProxy.getInstance().currentTimeMillis());
                params.put("stat_id", "5937c9bfb3a239baa03f5399");
                params.put("upload_size", txSize / 1024);
                params.put("download_size", rxSize / 1024);
                StatisticUtils.appendBasicInfo(params);
                sService.onSessionEvent(params);
                sBeginRxSize = currentRxSize;
                sBeginTxSize = currentTxSize;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
