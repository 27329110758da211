/*
 * Forwards download callbacks to the owning AppView and keeps its downloading flag in step:
 * progress sets the flag and updates the view, failure only clears the flag, and success hands off
 * to onDownloadFinish.
 */
package com.alvilin.launcher.widget;

import com.alvilin.launcher.appdownload.AppBindUtil.DownloadListener;

class AppDownloadListener implements DownloadListener {

    final AppView appView;

    AppDownloadListener(AppView appview) {
        this.appView = appview;
    }

    @Override
    public void onSuccess() {
        appView.onDownloadFinish();
    }

    @Override
    public void onFailed() {
        appView.mIsDownloading = false;
    }

    @Override
    public void onProgress(int progress) {
        appView.mIsDownloading = true;
        appView.setDownloadProgress(progress);
    }

}
