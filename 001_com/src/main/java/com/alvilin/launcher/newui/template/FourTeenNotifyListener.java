/*
 * Passes notifications to a fourteen-template child. Each received notification posts a
 * FourTeenUpdateRunnable through that child, and removal callbacks do nothing.
 */
package com.alvilin.launcher.newui.template;

import android.os.Bundle;

import com.alvilin.common.notification.NotificationListener;

/**
 * 收到通知后在主线程刷新历史状态
 */
class FourTeenNotifyListener implements NotificationListener {
    final TemplateFourTeenChild mChild;

    FourTeenNotifyListener(TemplateFourTeenChild fourTeenChild) {
        this.mChild = fourTeenChild;
    }

    @Override
    public void onRemoved(String str) {
    }

    @Override
    public void onReceived(String str, Bundle bundle) {
        // The key and bundle are not read, so every notification causes the same refresh.
        mChild.post(new FourTeenUpdateRunnable(this));
    }
}
