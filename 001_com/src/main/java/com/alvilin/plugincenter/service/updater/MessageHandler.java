/*
 * Runs PluginUpdater steps on the thread of the given Looper. Each message's what code is first
 * turned into a name for a debug log, then sent to the matching updater call. Steps posted from
 * any thread therefore run one at a time, in queue order.
 */
package com.alvilin.plugincenter.service.updater;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

// to use message queue
class MessageHandler extends Handler {

    MessageHandler(PluginUpdater updater, Looper looper) {
        super(looper);
        mUpdater = updater;
    }

    @Override
    public void handleMessage(Message msg) {
        String action = "MESSAGE_UNKNOWN";
        // This switch only chooses the log label; codes without a case keep the label
        // MESSAGE_UNKNOWN.
        switch (msg.what) {
            case 1:
                action = "MESSAGE_REQUEST_SUPER_CONFIG";
                break;
            case 2:
                action = "MESSAGE_REQUEST_PLUGIN_CONFIG";
                break;
            case 3:
                action = "MESSAGE_CHECK_UPDATE";
                break;
            case 4:
                action = "MESSAGE_DOWNLOAD_UPDATE";
                break;
            case 5:
                action = "MESSAGE_RESTART_CHECK_UPDATE";
                break;
            case 6:
                action = "MESSAGE_UPLOAD_DOWNLOAD_RECORDS";
                break;
        }
        Log.d("PluginUpdater", new StringBuilder().append("handling message ").append(action)
                .toString());

        switch (msg.what) {
            case 1:
                // The super config request goes through a static method on PluginUpdater that
                // takes the updater as its argument.
                PluginUpdater.requestSuperConfig(mUpdater);
                break;
            case 2:
                mUpdater.requestNextConfig();
                break;
            case 3:
                mUpdater.startUpdate();
                break;
            case 4:
                mUpdater.startNextPlugin();
                break;
            case 5:
                // A restart happens only while the updater is started. It stops the update, clears
                // started and then calls startUpdate, so the new run begins from the stopped
                // state. If the updater is not started, the message does nothing.
                if (mUpdater.started) {
                    mUpdater.stopUpdate();

                    mUpdater.started = false;
                    mUpdater.startUpdate();
                }
                break;
        }
    }

    final PluginUpdater mUpdater;
}
