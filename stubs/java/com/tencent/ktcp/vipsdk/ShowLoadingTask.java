// Stands in for the VIP SDK's task that shows the page's loading bar.
package com.tencent.ktcp.vipsdk;

class ShowLoadingTask implements Runnable {
    private final WebBaseActivity activity;

    ShowLoadingTask(WebBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showLoadingBar();
    }
}
