/*
 * Relays account events to the VIP activity: a successful login refreshes the user info, every
 * login result refreshes the menu, and VIP info changes are posted to the UI thread.
 */
package com.alvilin.launcher;

import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VipInfo;
import com.alvilin.base.util.LogUtil;

class VipStatusWatcher implements UserInfoChangeListener {
    final VipWebViewActivity activity;

    VipStatusWatcher(VipWebViewActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onLoginResult(boolean isLogin, int oldCode) {
        if (isLogin)
            activity.updateUserInfo();
        activity.updateMenu();
    }

    @Override
    public void onVipInfoChanged(VipInfo info) {
        LogUtil.d("VipWebViewActivity", "onVipStatusChange");
        activity.runOnUiThread(new UserInfoRunnable(this, info));
    }
}
