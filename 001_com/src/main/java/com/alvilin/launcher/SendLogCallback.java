/*
 * Receives log-collection callbacks through the CatchLogcatCallback binder stub. Binder calls
 * arrive on binder threads, so each one is handed to the send-log activity's UI thread as a small
 * Runnable; nothing is stored here.
 */
package com.alvilin.launcher;

import android.os.RemoteException;

import com.alvilin.backend.CatchLogcatCallback;

class SendLogCallback extends CatchLogcatCallback.Stub {
    final SendLogActivity activity;

    SendLogCallback(SendLogActivity _activity) {
        activity = _activity;
    }

    @Override
    public void setLogLevel(int level) throws RemoteException {
        activity.runOnUiThread(new RefreshViewRunnable(this, level));
    }

    @Override
    public void onLogLine(String line) throws RemoteException {
        activity.runOnUiThread(new PromptTextRunnable(this, line));
    }

    @Override
    public void onLogFinished(String message) throws RemoteException {
        activity.runOnUiThread(new PromptResourceRunnable(this, message));
    }

    @Override
    public void setLogEnabled(final String files, final boolean isUploaded) throws RemoteException {
        activity.runOnUiThread(new UploadTipsRunnable(this, isUploaded, files));
    }
}
