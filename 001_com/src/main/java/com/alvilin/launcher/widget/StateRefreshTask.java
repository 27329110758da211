/*
 * Switches an AppView from download progress to the install stage, unless the view is in delete
 * mode.
 */
package com.alvilin.launcher.widget;

import android.view.View;

import com.alvilin.launcher.R;

class StateRefreshTask implements Runnable {

    final AppView appView;

    StateRefreshTask(AppView appview) {
        this.appView = appview;
    }

    public void run() {
        if (appView.mIsDeleteMode)
            return;
        // After this clearing the status view is GONE, so the else branch below runs and only the
        // install tip is shown.
        if (appView.mLabel.getVisibility() != View.VISIBLE) { // 标签未显示，取消显示状态文本
            appView.mStateView.setVisibility(View.GONE);
            appView.mDeleteView.setVisibility(View.GONE);
            appView.mCircleProgressBar.setVisibility(View.GONE);
            appView.mCircleProgressBar.setProgress(0);
            appView.mTextProgressView.setVisibility(View.GONE);
            appView.mTextProgressView.setText("");
        }
        if (appView.mStateView.getVisibility() == View.VISIBLE) {
            appView.mDeleteView.setVisibility(View.GONE);
            appView.mCircleProgressBar.setVisibility(View.VISIBLE);
            // The bar is filled to its maximum to mark the download as complete while the
            // install-start text is shown.
            appView.mCircleProgressBar.setProgress(appView.mCircleProgressBar.getMaxProgress());
            appView.mTextProgressView.setVisibility(View.VISIBLE);
            appView.mTextProgressView.setText(R.string.appinstall_start);
        } else {
            appView.mInstallTipView.setVisibility(View.VISIBLE);
        }
    }

}
