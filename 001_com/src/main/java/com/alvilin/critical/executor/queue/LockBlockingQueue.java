package com.alvilin.critical.executor.queue;

import java.util.concurrent.BlockingQueue;

/**
 * A blocking queue whose put and take locks can both be held at once.
 */
public interface LockBlockingQueue<E> extends BlockingQueue<E> {
    void fullyLock();

    void fullyUnlock();
}
