/*
 * Forwards login and VIP-info callbacks from the account layer to the activity, posting each one
 * as a runnable on the UI thread.
 */
package com.alvilin.launcher.newui;

import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VipInfo;

class AccountCallback implements UserInfoChangeListener {

    final NewUiMainActivity activity;

    AccountCallback(NewUiMainActivity newUiMainActivity) {
        activity = newUiMainActivity;
    }

    @Override
    public void onLoginResult(boolean isVip, int state) {
        activity.runOnUiThread(new VipInitRunnable(this, isVip));
    }

    @Override
    public void onVipInfoChanged(VipInfo vipInfo) {
        // Any VIP info change resets the view through the default runnable; vipInfo itself is not
        // read.
        activity.runOnUiThread(new VipInitDefaultRunnable(this));
    }

}
