/*
 * Runs upgrade work one message at a time on the looper of the manager's HandlerThread, mapping
 * each code to an UpgradeManager call. Codes are queued by sendTaskMessage, and the download
 * timeout by DownloadCallback.onProgress. Start and retry share startDownloadTask, which uses the
 * code to choose between the primary and backup download.
 */
package app.upgrade;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UpgradeHandler extends Handler {

    // Download is treated as failed if no progress arrives within 30 seconds.
    static final long DOWNLOAD_TIMEOUT_MESSAGE_DELAY = 30 * 1000;
    static final int MSG_CHECK_UPDATE = 1;
    static final int MSG_START_UPDATE = 2;
    static final int MSG_RETRY_START_DOWNLOAD = 3;
    static final int MSG_DOWNLOAD_SUCCESS = 4;
    static final int MSG_DOWNLOAD_TIMEOUT = 5;
    final UpgradeManager manager;


    UpgradeHandler(UpgradeManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_UPDATE:
                manager.checkUpgrade();
                break;

            case MSG_START_UPDATE:
                manager.startDownloadTask(MSG_START_UPDATE);
                break;

            case MSG_RETRY_START_DOWNLOAD:
                manager.startDownloadTask(MSG_RETRY_START_DOWNLOAD);
                break;

            case MSG_DOWNLOAD_SUCCESS:
                manager.handleDownloadResult();
                // The pending timeout is dropped after the result is handled, so it cannot report
                // a failure for a finished download.
                manager.cancelRetryMessage();
                break;

            case MSG_DOWNLOAD_TIMEOUT:
                manager.notifyDownloadFail();
                break;

            default:
                break;
        }

    }
}
