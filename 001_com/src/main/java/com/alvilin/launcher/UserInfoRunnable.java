/*
 * Shows the user-info group and refreshes it with the VIP info from the change event or, when that
 * is null, with the account center's current VIP info.
 */
package com.alvilin.launcher;

import android.view.View;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.VipInfo;

class UserInfoRunnable implements Runnable {
    final VipStatusWatcher owner;
    final VipInfo info;

    UserInfoRunnable(VipStatusWatcher _owner, VipInfo _info) {
        owner = _owner;
        info = _info;
    }

    @Override
    public void run() {
        owner.activity.mUserInfoViewGroup.setVisibility(View.VISIBLE);
        if (info != null)
            owner.activity.onGetVipInfo(info);
        else
            owner.activity.onGetVipInfo(VideoAccountCenter.getVipInfo());
    }
}
