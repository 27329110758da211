// Stands in for the Tencent download proxy's background start-up, which TencentDownloadProxy.init
// runs on its own thread. Without the native proxy there is nothing to start: it runs once and
// records that it did.
package com.tencent.httpproxy.service;

public class AsyncInitializer {
    private static final AsyncInitializer INSTANCE = new AsyncInitializer();
    private volatile boolean mDone;

    public static AsyncInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void runInit() {
        mDone = true;
    }
}
