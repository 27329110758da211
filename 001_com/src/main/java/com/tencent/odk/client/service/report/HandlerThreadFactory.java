/*
 * Supplies threads to the core's scheduled executor, which has one core thread. Each thread is
 * named with a fixed prefix and a counter that starts at 1 and rises with every thread created.
 */
package com.tencent.odk.client.service.report;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import shared.util.text.helper.LogHelper;

class HandlerThreadFactory implements ThreadFactory {

    final StatCore statCore;

    private final AtomicInteger threadCounter = new AtomicInteger(1);

    HandlerThreadFactory(StatCore statCore) {
        this.statCore = statCore;
    }


    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(
                runnable
                ,
                LogHelper.begin("ODK_MAIN_HANDLER#")
                        .append(threadCounter.getAndIncrement())
                        .toString()
        );
    }
}
