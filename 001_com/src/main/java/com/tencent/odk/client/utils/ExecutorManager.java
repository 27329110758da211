/*
 * Holds the three shared executors, all built once in a static initializer: a send pool, a
 * database pool and a one-thread scheduler for timeout checks. For each one, an executor supplied
 * through StatConfig is used when present; otherwise a default is created here, so StatConfig
 * values must be set before this class is first loaded. Send work goes through executeSendJob,
 * which ignores null tasks and logs rejections instead of throwing. The database and check
 * executors are public fields that callers use directly.
 */
package com.tencent.odk.client.utils;

import android.annotation.SuppressLint;

import com.tencent.odk.StatConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 */
public class ExecutorManager {

  // 发送任务的线程池
  private static ExecutorService sendDataPool;
  // 数据库操作的线程池
  public static ExecutorService dbExecutor;

  // 检查超时操作的线程池
  public static ScheduledExecutorService checkExecutor;

  static {
    ExecutorService sendDataThreadPool = StatConfig.getSendDataThreadPool();
    if (sendDataThreadPool != null) {
      sendDataPool = sendDataThreadPool;
    } else {
      // Core and max are the same configured size, so the pool never grows past it. With a queue
      // capacity of Integer.MAX_VALUE, extra tasks wait in the queue rather than being rejected.
      sendDataPool = newThreadPool(StatConfig.getSendThreadPoolSize(),
          StatConfig.getSendThreadPoolSize(), Integer.MAX_VALUE, "odk_send_data_task", false);
    }
    ExecutorService dbOperatorThreadPool = StatConfig.getDbOperatorThreadPool();
    if (dbOperatorThreadPool != null) {
      dbExecutor = dbOperatorThreadPool;
    } else {
      // A single thread means database tasks run one at a time, in submission order.
      dbExecutor = newThreadPool(1, 1, Integer.MAX_VALUE, "odk_db_task", false);
    }
    ScheduledExecutorService checkOperatorExecutor = StatConfig.getCheckOperatorExecutor();
    if (checkOperatorExecutor != null) {
      checkExecutor = checkOperatorExecutor;
    } else {
      checkExecutor = new ScheduledThreadPoolExecutor(1, new CheckTimeoutThreadFactory());
    }
  }

  /**
   * 发送数据等任务丢入该线程池执行
   */
  public static void executeSendJob(Runnable task) {
    if (task == null) {
      return;
    }
    try {
      sendDataPool.execute(task);
    } catch (RejectedExecutionException e) {
      // The rejected task is dropped after logging, so callers never see the exception.
      OdkLogger.logErrorWithThrowable("executeHandleDataJob", e);
    }
  }

  /**
   * 创建线程池，线程名以 prefix 开头
   */
  @SuppressLint("NewApi")
  public static ThreadPoolExecutor newThreadPool(int coreSize, int maxSize, int taskSize,
      String prefix, boolean cachedTask) {
    // With cachedTask set, keep-alive is 0 and core threads never time out, so started core
    // threads stay alive. In both branches taskSize bounds the queue: once the queue is full and
    // maxSize threads are busy, execute throws RejectedExecutionException.
    if (cachedTask) {
      return new ThreadPoolExecutor(coreSize, maxSize, 0L, TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue<Runnable>(taskSize), new PrefixThreadFactory(prefix));
    } else {
      ThreadPoolExecutor tpe =
          new ThreadPoolExecutor(coreSize, maxSize, 60000L, TimeUnit.MILLISECONDS,
              // 空闲 1 分钟后回收线程，包括核心线程
              new LinkedBlockingQueue<Runnable>(taskSize), new PrefixThreadFactory(prefix));
      tpe.allowCoreThreadTimeOut(true);
      return tpe;
    }
  }

  private static ThreadFactory newThreadFactory(final String prefix) {
    return new PrefixThreadFactory(prefix);
  }
}
