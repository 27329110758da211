package com.alvilin.critical.executor;

import android.content.Context;

import com.alvilin.critical.executor.queue.LinkedBlockingQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One thread pool per thread type (Request.getThreadType(), 0 by default). Tasks wait in the
 * project's LinkedBlockingQueue, which hands out the newest task first.
 */
public class ThreadPoolManager {

    private static final int POOL_SIZE = 5;
    private static final long KEEP_ALIVE_SECONDS = 30;

    private static final Map<Integer, ThreadPoolManager> sManagers = new HashMap<Integer, ThreadPoolManager>();

    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
    private final ThreadPoolExecutor mExecutor;

    private ThreadPoolManager(final int threadType) {
        mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, mQueue, new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "http-" + threadType + "-" + mCount.getAndIncrement());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static synchronized void initThreadPoolManager(Context context) {
        getInstance(0);
    }

    public static synchronized ThreadPoolManager getInstance(int threadType) {
        ThreadPoolManager manager = sManagers.get(threadType);
        if (manager == null) {
            manager = new ThreadPoolManager(threadType);
            sManagers.put(threadType, manager);
        }
        return manager;
    }

    public void execute(TaskRunnable task) {
        if (task != null) {
            mExecutor.execute(task);
        }
    }

    /** Drops the tasks still waiting; running ones go on. */
    public void clearTask() {
        mQueue.clear();
    }

    public int getActiveCount() {
        return mExecutor.getActiveCount();
    }

    public int getQueueSize() {
        return mQueue.size();
    }
}
