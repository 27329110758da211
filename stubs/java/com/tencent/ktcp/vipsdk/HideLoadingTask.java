// Stands in for the VIP SDK's task that hides the page's loading bar.
package com.tencent.ktcp.vipsdk;

class HideLoadingTask implements Runnable {
    private final WebBaseActivity activity;

    HideLoadingTask(WebBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoadingBar();
    }
}
