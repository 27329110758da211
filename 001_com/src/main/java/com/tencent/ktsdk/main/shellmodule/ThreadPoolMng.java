/*
 * Holds the SDK's worker threads for the whole process. These are two Looper-backed HandlerThreads
 * with their Handlers (normal and background) and three executors (normal, background, and an
 * unbounded direct-handoff pool). The private constructor, reached once through the double-checked
 * getInstance, builds all of them eagerly. Each getter then re-checks its volatile field under its
 * own lock and builds only that resource if it is still null, for instance after an init step
 * threw. Handler getters go through their HandlerThread getters, so the thread exists and is
 * started before a Handler binds to its Looper.
 */
package com.tencent.ktsdk.main.shellmodule;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolMng {
    private static final String TAG = "ThreadPoolMng";

    /**
     * Core and maximum sizes for the normal executor; the background pair follows. These statics
     * are read only when a pool is built.
     */
    private static int DEFAULT_COMMON_NORMAL_THREAD_POOL_NUM = 3;
    /**
     * A core size of zero lets every background pool thread end once it has been idle for the
     * keep-alive period.
     */
    private static int DEFAULT_COMMON_BACKGROUND_THREAD_POOL_NUM = 0;

    private static int MAX_COMMON_NORMAL_THREAD_POOL_NUM = 4;
    private static int MAX_COMMON_BACKGROUND_THREAD_POOL_NUM = 2;

    /**
     * Idle time, interpreted with TimeUnit.SECONDS, after which threads above the core size end.
     */
    private static long DEFAULT_KEEP_ALIVE_TIME = 60;

    private volatile Handler mBgThreadHandler = null;
    private volatile Handler mNmThreadHandler = null;

    private volatile HandlerThread mBgHandlerThread = null;
    private volatile HandlerThread mNmHandlerThread = null;

    private volatile ExecutorService mBgExecutorService = null;
    private volatile ExecutorService mNmExecutorService = null;
    private volatile ExecutorService mRtExecutorService = null;

    /**
     * One monitor per lazily built field, so getters for different resources do not block each
     * other. Handler getters take their HandlerThread's lock while holding their own, always in
     * that order. The zero-length arrays serve only as lock objects.
     */
    private final byte[] mBgThreadHandlerLock = new byte[0];
    private final byte[] mBgHandlerThreadLock = new byte[0];
    private final byte[] mNmThreadHandlerLock = new byte[0];
    private final byte[] mNmHandlerThreadLock = new byte[0];
    private final byte[] mBgExecutorServiceLock = new byte[0];
    private final byte[] mNmExecutorServiceLock = new byte[0];
    private final byte[] mRtExecutorServiceLock = new byte[0];

    /**
     * Gives every thread it creates the same name; a null or empty name keeps sdk_common_thread.
     */
    private static class SdkThreadFactory implements ThreadFactory {

        String threadName = "sdk_common_thread";


        SdkThreadFactory(String name) {
            if (!TextUtils.isEmpty(name)) {
                threadName = name;
            }
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, threadName);
        }
    };

    private volatile static ThreadPoolMng mInstance = null;

    private ThreadPoolMng() {
        initThreadPool();
    }

    /**
     * Double-checked locking; the volatile mInstance ensures that other threads see a fully built
     * instance once the field is non-null.
     */
    public static ThreadPoolMng getInstance() {
        if (null == mInstance) {
            synchronized (ThreadPoolMng.class) {
                if (null == mInstance) {
                    mInstance = new ThreadPoolMng();
                }
            }
        }
        return mInstance;
    }

    private void initThreadPool() {
        try {
            if (null == mNmHandlerThread) {
                mNmHandlerThread = new HandlerThread("sdk_nm_handler_thread");
                // The thread must be started before getLooper, which otherwise returns null and
                // makes the Handler constructor below throw.
                mNmHandlerThread.start();
            }
            if (null == mNmThreadHandler) {
                // getLooper blocks until the started thread has prepared its Looper, so the
                // Handler is bound to a live message queue.
                mNmThreadHandler = new Handler(mNmHandlerThread.getLooper());
            }
            if (null == mBgHandlerThread) {
                mBgHandlerThread = new HandlerThread("sdk_bg_handler_thread");
                mBgHandlerThread.start();
            }
            if (null == mBgThreadHandler) {
                mBgThreadHandler = new Handler(mBgHandlerThread.getLooper());
            }
            if(null == mBgExecutorService){
                mBgExecutorService = new ThreadPoolExecutor(DEFAULT_COMMON_BACKGROUND_THREAD_POOL_NUM, MAX_COMMON_BACKGROUND_THREAD_POOL_NUM, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(), new SdkThreadFactory("sdk_bg_thread_pool"));
            }

            if(null == mNmExecutorService){
                mNmExecutorService = new ThreadPoolExecutor(DEFAULT_COMMON_NORMAL_THREAD_POOL_NUM, MAX_COMMON_NORMAL_THREAD_POOL_NUM, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(), new SdkThreadFactory("sdk_nm_thread_pool"));
            }

            if(null == mRtExecutorService){
                // Core 0, an unbounded maximum and a SynchronousQueue: each task goes to an idle
                // thread or starts a new one, and threads idle for 60 seconds end, as in a cached
                // thread pool.
                mRtExecutorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(), new SdkThreadFactory("sdk_rt_thread_pool"));
            }
        } catch (Throwable e){
            Log.e(TAG,"### initThreadPool Err:" + e.toString());
        }
    }

    public Handler getCommThreadHandler(){
        if (null == mNmThreadHandler) {
            synchronized (mNmThreadHandlerLock) {
                if (null == mNmThreadHandler) {
                    // Goes through getCommonHandlerThread so that a missing handler thread is
                    // created and started first.
                    mNmThreadHandler = new Handler(getCommonHandlerThread().getLooper());
                }
            }
        }
        return mNmThreadHandler;
    }

    public ExecutorService getCommonBgExecutorService(){
        if(null == mBgExecutorService){
            synchronized (mBgExecutorServiceLock){
                if(null == mBgExecutorService){
                    // Same parameters as in initThreadPool, so a pool built here behaves like one
                    // built eagerly.
                    mBgExecutorService = new ThreadPoolExecutor(DEFAULT_COMMON_BACKGROUND_THREAD_POOL_NUM, MAX_COMMON_BACKGROUND_THREAD_POOL_NUM, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new SdkThreadFactory("sdk_bg_thread_pool"));
                }
            }
        }
        return mBgExecutorService;
    }

    public HandlerThread getCommonBgHandlerThread() {
        if (null == mBgHandlerThread) {
            synchronized (mBgHandlerThreadLock) {
                if (null == mBgHandlerThread) {
                    mBgHandlerThread = new HandlerThread("sdk_bg_handler_thread");
                    mBgHandlerThread.start();
                }
            }
        }
        return mBgHandlerThread;
    }


    public Handler getCommonBgThreadHandler() {
        if (null == mBgThreadHandler) {
            synchronized (mBgThreadHandlerLock) {
                if (null == mBgThreadHandler) {
                    mBgThreadHandler = new Handler(getCommonBgHandlerThread().getLooper());
                }
            }
        }
        return mBgThreadHandler;
    }

    public ExecutorService getCommonExecutorService(){
        if(null == mNmExecutorService){
            synchronized (mNmExecutorServiceLock){
                if(null == mNmExecutorService){
                    mNmExecutorService = new ThreadPoolExecutor(DEFAULT_COMMON_NORMAL_THREAD_POOL_NUM, MAX_COMMON_NORMAL_THREAD_POOL_NUM, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new SdkThreadFactory("sdk_nm_thread_pool"));
                }
            }
        }
        return mNmExecutorService;
    }

    public HandlerThread getCommonHandlerThread() {
        if (null == mNmHandlerThread) {
            synchronized (mNmHandlerThreadLock) {
                if (null == mNmHandlerThread) {
                    mNmHandlerThread = new HandlerThread("sdk_nm_handler_thread");
                    mNmHandlerThread.start();
                }
            }
        }
        return mNmHandlerThread;
    }

    public ExecutorService getCommonRtExecutorService(){
        if(null == mRtExecutorService){
            synchronized (mRtExecutorServiceLock){
                if(null == mRtExecutorService){
                    mRtExecutorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(), new SdkThreadFactory("sdk_rt_thread_pool"));
                }
            }
        }
        return mRtExecutorService;
    }
}
