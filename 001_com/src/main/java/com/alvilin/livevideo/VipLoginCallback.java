/*
 * Account listener that treats VIP state 1 as expired and calls the activity's doLogin with its
 * current mPayIndex and that expired flag.
 */
package com.alvilin.livevideo;

import com.alvilin.account.AccountListener;
import com.alvilin.base.util.LogUtil;

class VipLoginCallback implements AccountListener {

    final ProgramInfoActivity activity;

    VipLoginCallback(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVipState(int state) {
        boolean vipExpired = state == 1;
        LogUtil.d("ProgramInfoActivity", "Check user vip state.");
        activity.doLogin(activity.mPayIndex, vipExpired);
    }

}
