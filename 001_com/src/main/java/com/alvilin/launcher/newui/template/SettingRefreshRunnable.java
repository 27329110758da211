/*
 * Runs the refresh posted by SettingNotifyListener. It sets the child's isRefreshing flag, then
 * passes that flag, now true, to updateHistoryState; nothing here sets it back.
 */
package com.alvilin.launcher.newui.template;

class SettingRefreshRunnable implements Runnable {
    final SettingNotifyListener mListener;

    SettingRefreshRunnable(SettingNotifyListener settingNotifyListener) {
        this.mListener = settingNotifyListener;
    }

    @Override
    public void run() {
        this.mListener.mChild.isRefreshing = true;
        TemplateSettingChild settingTemplateChild = this.mListener.mChild;
        settingTemplateChild.updateHistoryState(settingTemplateChild.isRefreshing);
    }
}
