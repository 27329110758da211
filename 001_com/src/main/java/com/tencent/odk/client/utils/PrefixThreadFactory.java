package com.tencent.odk.client.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads prefix#1, prefix#2 and so on.
 */
class PrefixThreadFactory implements ThreadFactory {

    private final String prefix;
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    PrefixThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, prefix + "#" + threadCounter.getAndIncrement());
    }
}
