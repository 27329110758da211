/*
 * Wraps showErrorViewInternal in a Runnable so the error view can be shown from a posted task.
 */
package com.alvilin.launcher;

class ShowErrorRunnable implements Runnable {
    final VipWebViewActivity activity;

    ShowErrorRunnable(VipWebViewActivity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        activity.showErrorViewInternal();
    }
}
