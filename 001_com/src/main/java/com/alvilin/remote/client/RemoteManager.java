package com.alvilin.remote.client;

import android.content.Context;

/**
 * Client of the phone remote that the older home starts once its pages are in. Written from its
 * caller: nothing in the tree shows more, so start only marks it started.
 */
public final class RemoteManager {
    private static final RemoteManager INSTANCE = new RemoteManager();
    private boolean started;

    private RemoteManager() {
    }

    public static RemoteManager getInstance() {
        return INSTANCE;
    }

    /** Later calls are ignored. */
    public synchronized void start(Context context) {
        if (started) {
            return;
        }
        started = true;
    }
}
