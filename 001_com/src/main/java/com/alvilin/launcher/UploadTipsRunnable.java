/*
 * Shows the outcome of log collection on the UI thread: with showTips set, the upload message
 * built from the file text plus the upload tips view; otherwise only the completion text.
 */
package com.alvilin.launcher;

import android.view.View;

class UploadTipsRunnable implements Runnable {
    final SendLogCallback owner;
    final boolean showTips;
    final String text;

    UploadTipsRunnable(SendLogCallback _owner, boolean _showTips, String _text) {
        owner = _owner;
        showTips = _showTips;
        text = _text;
    }

    @Override
    public void run() {
        String tips = text;
        if (showTips) {
            owner.activity.mPromptView.setText(owner.activity.getResources().getString(R.string.upload_log_files, tips));
            owner.activity.mUploadTips.setVisibility(View.VISIBLE);
        } else {
            // mUploadTips is left untouched here and keeps its earlier visibility.
            owner.activity.mPromptView.setText(R.string.log_statistics_is_complete);
        }
    }
}
