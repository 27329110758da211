/*
 * Runnable that shows a download percentage on an AppView, using the progress value fixed when the
 * task is built.
 */
package com.alvilin.launcher.widget;

import android.view.View;

import shared.util.text.helper.LogHelper;

class ProgressUpdateTask implements Runnable {

    final AppView appView;
    final int progress;

    ProgressUpdateTask(AppView appview, int progress) {
        this.appView = appview;
        this.progress = progress;
    }

    public void run() {
        // In delete mode the bar and the text still receive the new value but keep their current
        // visibility.
        if (!appView.mIsDeleteMode) {
            if (appView.mStateView.getVisibility() != View.VISIBLE) { // 显示状态文本
                appView.mStateView.setVisibility(View.VISIBLE);
            }
            appView.mCircleProgressBar.setVisibility(View.VISIBLE);
            appView.mTextProgressView.setVisibility(View.VISIBLE);
        }
        appView.mDeleteView.setVisibility(View.GONE);
        appView.mInstallTipView.setVisibility(View.GONE);
        appView.mCircleProgressBar.setProgress(progress);
        // For progress 42, the bar is set to 42 and the text is built from 42 followed by "%".
        String text = LogHelper.buildString(new StringBuilder(), progress, "%");
        appView.mTextProgressView.setText(text);
    }
}
