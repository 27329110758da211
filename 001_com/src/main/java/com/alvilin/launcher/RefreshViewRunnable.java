/*
 * UI-thread step for SendLogCallback.setLogLevel that passes the received value to the activity's
 * refreshView as the position.
 */
package com.alvilin.launcher;

class RefreshViewRunnable implements Runnable {
    final SendLogCallback owner;
    final int position;

    RefreshViewRunnable(SendLogCallback _owner, int _p) {
        owner = _owner;
        position = _p;
    }

    @Override
    public void run() {
        owner.activity.refreshView(position);
    }
}
