package com.alvilin.backend;

import com.alvilin.critical.urlparams.UrlParamsManager;

/**
 * Re-reads the URL params that the main process saved, in the backend process. The binder
 * argument is not kept.
 */
class StopRunnable implements Runnable {

    StopRunnable(BackendServiceBinder binder) {
    }

    @Override
    public void run() {
        UrlParamsManager.loadLocalParams();
    }
}
