package com.tencent.odk.client.service.scheduler.session;

/**
 * Runs handleActivityPause on the session executor, using the timestamp captured in the callback.
 */
class PagePauseTask implements Runnable {

    final String pageName;
    final long time;
    final SessionManager owner;

    PagePauseTask(SessionManager manager, String page, long timestamp) {
        owner = manager;
        pageName = page;
        time = timestamp;
    }

    @Override
    public void run() {
        owner.handleActivityPause(pageName, time);
    }
}
