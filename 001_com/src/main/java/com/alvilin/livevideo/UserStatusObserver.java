package com.alvilin.livevideo;

import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VipInfo;

/**
 * Follows the account: a login refreshes the TVOD state and the buttons, a logout shows the
 * buttons for a logged-out user, and new VIP info may start playback again.
 */
class UserStatusObserver implements UserInfoChangeListener {

    final ProgramInfoActivity activity;

    UserStatusObserver(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(boolean isLogin, int type) {
        activity.isUserLogin = isLogin;
        if (isLogin) {
            activity.checkPlayableState();
            activity.mHandler.sendEmptyMessage(ProgramInfoActivity.MSG_USER_STATE_CHANGED);
        } else {
            activity.mHandler.sendEmptyMessage(ProgramInfoActivity.MSG_USER_STATE_LOGIN_OUT);
        }
    }

    @Override
    public void onVipInfoChanged(VipInfo vipInfo) {
        activity.mVipInfo = vipInfo;
        activity.onVipStateHasChange(vipInfo);
    }
}
