/*
 * Resets an AppView's download overlay once its app is bound. The install tip is always hidden;
 * outside delete mode the status, delete, progress and percent views are hidden too, and the bar
 * and text are cleared.
 */
package com.alvilin.launcher.widget;

import android.view.View;

import com.alvilin.launcher.appdownload.AppBindUtil.BindListener;

class AppInstallListener implements BindListener {

    final AppView appView;

    AppInstallListener(AppView appview) {
        this.appView = appview;
    }

    @Override
    public void onBind() {
        appView.mInstallTipView.setVisibility(View.GONE);
        // In delete mode the delete-related views are left exactly as they are.
        if (appView.mIsDeleteMode) {
            return;
        }
        // 取消状态文本显示
        appView.mStateView.setVisibility(View.GONE);
        appView.mDeleteView.setVisibility(View.GONE);
        appView.mCircleProgressBar.setVisibility(View.GONE);
        appView.mCircleProgressBar.setProgress(0);
        appView.mTextProgressView.setVisibility(View.GONE);
        appView.mTextProgressView.setText("");
    }
}
