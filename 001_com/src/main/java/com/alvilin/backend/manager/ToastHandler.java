/*
 * Shows a toast for each of four message codes (513 to 516), each tied to one string resource
 * through TipPopupManager, on the given looper. Any other code does nothing.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.common.widget.TipPopupManager;
import com.alvilin.livevideo.R;

class ToastHandler extends Handler {

    ToastHandler(AppFileDownloadManager appFileDownloadManager,
                 Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 513:
                TipPopupManager.showToastResId(R.string.apk_download_port_not_working);
                break;
            case 514:
                TipPopupManager.showToastResId(R.string.sdcard_read_write_permission_denied);
                break;
            case 515:
                TipPopupManager.showToastResId(R.string.apk_install_failed);
                break;
            case 516:
                TipPopupManager.showToastResId(R.string.sdcard_is_not_available);
                break;
        }
    }
}
