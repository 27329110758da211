/*
 * Retries device-id verification on a dedicated HandlerThread until AccountApi.verifyDeviceId
 * stops returning -1. start() creates the thread and handler only once, resets the attempt count
 * and reads the base delay from online params. It then posts one immediate attempt. Each handled
 * message raises the count and, on -1, schedules the next attempt after count times the base
 * delay.
 */
package com.alvilin.critical.scheduler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.common.api.AccountApi;

/**
 * 无法获取uuid时，采用本类定时重试获取uuid
 */
public final class UuidRetryScheduler {

    private final class RetryHandler extends Handler {
        public RetryHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RETRY_GET_UUID) {
                // The multiplier rises by 1 per attempt up to 61, then by 2, and is capped at 180.
                // With the default 10 s base the waits run 20 s, 30 s, … 610 s, then 630 s, 650 s,
                // … up to 1800 s.
                if (mRetryCount > BACK_COEFFICIENT_COUNT) {
                    mRetryCount += COEFFICIENT_COUNT;
                } else {
                    mRetryCount ++;
                }
                mRetryCount = mRetryCount > MAX_RETRY_COUNT ? MAX_RETRY_COUNT : mRetryCount;
                
                int result = AccountApi.verifyDeviceId(ApplicationInfo.sContext);
                // -1: 仍未获取到uuid，继续延时重试
                if (result == -1) {
                    // Any other result ends the chain, since nothing further is scheduled.
                    sendEmptyMessageDelayed(RETRY_GET_UUID, mRetryCount * mRetryDelay);
                }
            }
        }        
    }
    
    /** 最大重试次数 */
    private static final int MAX_RETRY_COUNT = 180;
    /** 超过此次数后按系数递增 */
    private static final int BACK_COEFFICIENT_COUNT = 60;
    /** 系数 */
    private static final int COEFFICIENT_COUNT = 2;
    /** 重试消息标记 */
    private static final int RETRY_GET_UUID = 1;
    /** instance */
    private static UuidRetryScheduler instance;
    
    /** 重试次数 */
    private int mRetryCount = 1;
    /** 延时时间10s */
    private int mRetryDelay = 10 * 1000;
    /** worker thread */
    private HandlerThread workerThread;
    /** 此线程处理定时获取uuid的消息 */
    private Handler handler;
    
    public static UuidRetryScheduler getInstance() {
        if (instance == null) {
            instance = new UuidRetryScheduler();
        }
        return instance;
    }
    
    public void start() {
        if (workerThread == null) {
            workerThread = new HandlerThread("WorkerThread");
            workerThread.start();
        }
        if (handler == null)
            handler = new RetryHandler(workerThread.getLooper());
        mRetryCount = 1;
        int defaultDelayTime = OnlineParamsLoader.getInt("get_uuid_delay_time", mRetryDelay);
        // A configured delay below 1000 ms is raised to 1000 ms.
        mRetryDelay = defaultDelayTime >= 1000 ? defaultDelayTime : 1000;
        // Clearing pending messages first means a repeated start() restarts the chain instead of
        // running two in parallel.
        handler.removeMessages(RETRY_GET_UUID);
        handler.sendEmptyMessage(RETRY_GET_UUID);
    }
    
}
