/*
 * Turns ApkDownloader events for one UpgradeManager into manager actions. Success is deferred to a
 * DownloadDoneTask on the calling thread's looper. Errors delete partial files and then, by code,
 * report failure, show a toast or schedule a retry with exponential backoff. Progress is broadcast
 * and re-arms the download timeout.
 */
package app.upgrade;

import android.os.Handler;

import app.time.ApkDownloader;
import com.alvilin.base.R;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.application.AlvilinApplication;

class DownloadCallback implements ApkDownloader.DownloadListener {

    final UpgradeManager manager;


    DownloadCallback(UpgradeManager manager) {
        this.manager = manager;
    }

    /**
     * new Handler() binds to the looper of the thread calling onSuccess, so handleDownloadResult
     * runs after this callback returns rather than inside it.
     */
    @Override
    public void onSuccess() {
        new Handler().post(new DownloadDoneTask(this));
    }

    /**
     * Unknown codes fall to default and do nothing more than the file deletion.
     */
    @Override
    public void onError(int msg) {
        // Files are removed before every branch, so the next start downloads from scratch.
        manager.deleteDownloadedFiles();
        switch (msg) {
            case 3:
                // all download urls failed
                LogUtil.e("UpgradeManager", "所有下载链接都下载失败.");
                manager.notifyDownloadFail();
                break;
            case 1:
                manager.showErrorToast(R.string.upgrade_download_fail);
                break;
            case 0: {
                // Retries only while a callback is registered and the app is in the foreground;
                // otherwise no new message is queued and the error ends here.
                if (manager.hasCallbacks() && AlvilinApplication.isForeground()) {
                    manager.retryCount += 1;
                    int delayTime;
                    // retry to start download task
                    if (manager.retryCount <= UpgradeManager.maxTryTime) {
                        // With defaults, retries 1, 2 and 3 wait 3000, 6000 and 12000 ms. The 4th
                        // error exceeds maxTryTime, resets the count, reports failure and waits
                        // tryDelayTime (3600000 ms) before the next attempt.
                        double delayMillis = UpgradeManager.backoffBaseDelay * Math.pow(2.0, manager.retryCount - 1);
                        delayTime = (int) delayMillis;
                    } else {
                        manager.retryCount = 0;
                        manager.notifyDownloadFail();
                        delayTime = UpgradeManager.tryDelayTime;
                    }

                    manager.sendTaskMessage(UpgradeHandler.MSG_RETRY_START_DOWNLOAD, delayTime);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onProgress(int percent) {

        // Only a user-started upgrade broadcasts progress; the manager's single progressIntent is
        // reused and its two extras are overwritten on each tick.
        if (manager.userInitiated) {
            String progress = percent + "%";
            manager.progressIntent.putExtra("progressInt", percent);
            manager.progressIntent.putExtra("progress", progress);
            ApplicationInfo.getContext().sendBroadcast(manager.progressIntent);

            // Each tick removes the pending timeout and queues a new one, so MSG_DOWNLOAD_TIMEOUT
            // fires only after 30 seconds without progress.
            manager.cancelRetryMessage();
            manager.handler.sendEmptyMessageDelayed(
                    UpgradeHandler.MSG_DOWNLOAD_TIMEOUT, UpgradeHandler.DOWNLOAD_TIMEOUT_MESSAGE_DELAY);
        }

    }

    /**
     * Reports userInitiated, which is true from startUpgradeByUser until notifyAppUpgrade clears
     * it.
     */
    @Override
    public boolean isActive() {
        return manager.userInitiated;
    }
}
