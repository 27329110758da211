/*
 * Supplies a clock corrected against a server time. startTimeSync, run in the main process,
 * creates a TimeSyncer that fetches the server time on its own thread. createTimeBinder wraps that
 * syncer in an ITime stub, so another process that is handed it through setRemoteTime can query
 * it. getServerTime tries the local syncer first, then the remote binder, then the device clock.
 * createTimeBinder returns null until startTimeSync has created a syncer.
 */
package com.alvilin.common;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.VideoHttpApi;

public final class TimeService {
    private static ITime remoteTime;
    private static TimeSyncer timeSyncer = null;

    public static void setRemoteTime(ITime time) {
        remoteTime = time;
    }

    public static ITime createTimeBinder() {
        return timeSyncer != null ? new ITime.ITimeStub() {
            public long getCurrentTime() throws RemoteException {
                return timeSyncer != null ? timeSyncer.getSyncedTime() : System
                        .currentTimeMillis();
            }
        } : null;
    }

    public static void startTimeSync() {
        // Locking on the interned literal keeps concurrent callers from creating two syncers.
        synchronized ("TimeService") {
            if (ApplicationInfo.isMainProcess()) {
                if (timeSyncer == null) {
                    timeSyncer = new TimeSyncer();
                }
            }
        }
    }

    public static long getServerTime() {
        long serverTime;
        if (timeSyncer != null) {
            serverTime = timeSyncer.getSyncedTime();
        } else if (remoteTime != null) {
            try {
                serverTime = remoteTime.getCurrentTime();
            } catch (DeadObjectException e) {
                e.printStackTrace();
                remoteTime = null;
                serverTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                serverTime = System.currentTimeMillis();
            }
        } else {
            serverTime = System.currentTimeMillis();
        }
        return serverTime;
    }

    /**
     * 时间同步服务, 本地时间与服务器时间偏差大于一天才去同步
     */
    private static final class TimeSyncer {
        private static final String TAG = "TimeService";
        /**
         * One day in milliseconds (86,400,000); it decides when a fetch is needed, when a retry is
         * scheduled and when the offset is applied.
         */
        private static final long DIFF = 24 * 60 * 60 * 1000;
        private static final long minInterval = 10 * 1000;
        private static final long DEFAULT_SYNC_INTERVAL = 30 * 60 * 1000;
        private static final int RETRY_COUNT = 3;
        /**
         * These are static, so they are shared across instances; serverTime stays 0 until the
         * first fetch.
         */
        private static long timeOffset = 0L;
        private static long lastSyncTime = 0L;
        private static long serverTime = 0L;
        private static int retryCount = 0;

        private Handler handler;

        TimeSyncer() {
            HandlerThread thread = new HandlerThread("TimeThread");
            thread.start();

            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0: {
                            long localTime = System.currentTimeMillis();
                            // serverTime starts at 0, so the first message always fetches. After
                            // that, a fetch happens only while the cached server time is a day or
                            // more away from the device clock.
                            long diff = Math.abs(serverTime - localTime);
                            if (diff >= DIFF) {
                                serverTime = VideoHttpApi.getServerTime();
                                timeOffset = serverTime - System.currentTimeMillis();
                                LogUtil.v(TAG, "handle ACTION_GET_SERVER_TIME, server " +
                                        "time: " + serverTime + ", time offset: " + timeOffset);
                                if (Math.abs(timeOffset) >= DIFF) {
                                    long delay;
                                    // The count is raised before the pow, so the retries wait 30
                                    // s, 90 s and 270 s. From the fourth retry on, the online
                                    // interval is used, which defaults to 30 minutes.
                                    if (retryCount++ < RETRY_COUNT) {
                                        LogUtil.v(TAG, "retry get server time " +
                                                retryCount + " times");
                                        delay = (long) (minInterval * Math.pow(3, retryCount));
                                    } else {
                                        delay = OnlineParamsLoader.getLong("sync_server_time_interval",
                                                        DEFAULT_SYNC_INTERVAL);
                                    }
                                    handler.removeMessages(0);
                                    handler.sendEmptyMessageDelayed(0, delay);
                                    Log.d(TAG, "handleMessage ACTION_GET_SERVER_TIME delay : " +
                                            String.valueOf(delay));
                                }
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }
            };
        }

        public final long getSyncedTime() {
            long localTime = System.currentTimeMillis();
            long diff = Math.abs(serverTime - localTime);
            // A server time of zero or less queues an immediate fetch; this call still returns the
            // device clock.
            if (serverTime <= 0) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 0);
            }
            // If a day has passed since the previous call, the offset is dropped. Every call then
            // records its time as lastSyncTime.
            if (localTime - lastSyncTime >= 24 * 60 * 60 * 1000) {
                timeOffset = 0;
            }
            lastSyncTime = localTime;
            // The offset is added only when the device clock is behind the cached server time by
            // more than a day. With server 200,000,000 and local 100,000,000, diff is 100,000,000,
            // so local plus the offset is returned. A device clock that is ahead is returned
            // unchanged.
            if (localTime < serverTime) {
                if (diff > DIFF) {
                    localTime += timeOffset;
                }
            }
            return localTime;
        }
    }
}
