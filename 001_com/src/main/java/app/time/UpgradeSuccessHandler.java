/*
 * Forwards message 1, posted by ApkDownloader after a verified download, to onDownloadSuccess on
 * this handler's looper thread.
 */
package app.time;

import android.os.Handler;
import android.os.Message;

class UpgradeSuccessHandler extends Handler {
    final ApkDownloader owner;

    UpgradeSuccessHandler(ApkDownloader apkDownloader) {
        this.owner = apkDownloader;
    }

    public void handleMessage(Message message) {
        if (message.what == 1) {
            this.owner.onDownloadSuccess();
        }
    }
}
