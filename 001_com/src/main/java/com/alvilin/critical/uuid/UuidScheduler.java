/*
 * Keeps retrying device-ID verification on a dedicated HandlerThread, with a growing delay.
 * startRetry creates the thread and handler once, resets the backoff and posts message 1. Each
 * handled message raises the factor. While AccountApi.verifyDeviceId returns -1, the handler posts
 * itself again after factor times delayMillis.
 */
package com.alvilin.critical.uuid;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.common.api.AccountApi;

public final class UuidScheduler {

    private static final int WAIT_FOR_MAX_COEDFICIENT = 180;// 用来计算最大会等待的时间
    private static final int WAIT_FOR_CHANGE_SCHEDULE = 60;// 当 count coefficient 超过 60 的时候会调整策略
    private static final int WAIT_FOR_RETRY = 1000;// 最小等待时间
    private static final int GET_UUID_WAIT_TIME = 10000;// 默认是10秒，可由在线参数覆盖

    private static UuidScheduler sInstance;
    private int backoffFactor = 1;
    private int delayMillis = GET_UUID_WAIT_TIME;
    private HandlerThread workerThread;
    private Handler handler;

    public static UuidScheduler getInstance() {
        if (sInstance == null) {
            sInstance = new UuidScheduler();
        }
        return sInstance;
    }

    public void startRetry() {
        if (workerThread == null) {
            workerThread = new HandlerThread("WorkerThread");
            workerThread.start();
        }
        if (handler == null) {
            handler = new RetryHandler(workerThread.getLooper());
        }
        backoffFactor = 1;
        // 从在线参数读取重试间隔
        delayMillis = OnlineParamsLoader.getInt("get_uuid_delay_time", delayMillis);
        if (delayMillis < WAIT_FOR_RETRY) {
            delayMillis = WAIT_FOR_RETRY;
        }
        // 保证队列消息里面的 就这一个延时消息
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    private final class RetryHandler extends Handler {

        public RetryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }

            // 这里主要是为了保证个数计数的作用 60之前 每次自增1 60 以后 每次加2
            if (backoffFactor > WAIT_FOR_CHANGE_SCHEDULE) {
                backoffFactor = backoffFactor + 2;
            } else {
                backoffFactor++;
            }
            // 保证最大值
            backoffFactor = backoffFactor > WAIT_FOR_MAX_COEDFICIENT ? WAIT_FOR_MAX_COEDFICIENT
                    : backoffFactor;

            if (AccountApi.verifyDeviceId(ApplicationInfo.getContext()) == -1) {
                sendEmptyMessageDelayed(1, backoffFactor * delayMillis);
            }
        }
    }
}
