/*
 * Passes notifications to a setting-template child. Each received notification, whatever its key
 * or bundle, posts a SettingRefreshRunnable through that child, and removal callbacks do nothing.
 */
package com.alvilin.launcher.newui.template;

import android.os.Bundle;

import com.alvilin.common.notification.NotificationListener;

/**
 * 收到通知后在主线程刷新历史状态
 */
class SettingNotifyListener implements NotificationListener {
    final TemplateSettingChild mChild;

    SettingNotifyListener(TemplateSettingChild settingTemplateChild) {
        this.mChild = settingTemplateChild;
    }

    @Override
    public void onRemoved(String str) {
    }

    @Override
    public void onReceived(String str, Bundle bundle) {
        mChild.post(new SettingRefreshRunnable(this));
    }
}
