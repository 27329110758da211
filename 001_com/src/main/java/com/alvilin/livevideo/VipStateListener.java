/*
 * Refreshes ProgramListActivity's VIP button after each login result and VIP info change; after
 * login it also calls AccountUtils.showExpireDialog with the login's VIP data, tagged with the
 * activity name.
 */
package com.alvilin.livevideo;

import com.alvilin.account.AccountUtils;
import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VipInfo;

class VipStateListener implements UserInfoChangeListener {

    final ProgramListActivity activity;

    VipStateListener(ProgramListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(boolean withVipInfo, int vipType) {
        activity.setVipButtonInfo();
        AccountUtils.showExpireDialog(activity.mContext, withVipInfo, vipType, "ProgramListActivity");
    }

    @Override
    public void onVipInfoChanged(VipInfo vipInfo) {
        activity.setVipButtonInfo();
    }
}
