/*
 * Thread factory for the timeout-check scheduler that names each thread odk_check_timeout#
 * followed by a counter starting at 1.
 */
package com.tencent.odk.client.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 检查Timeout的线程工厂
 * 
 */
final class CheckTimeoutThreadFactory implements ThreadFactory {
  private final AtomicInteger threadCounter = new AtomicInteger(1);

  @Override
  public Thread newThread(Runnable r) {
    return new Thread(r, "odk_check_timeout#" + threadCounter.getAndIncrement());
  }

}
