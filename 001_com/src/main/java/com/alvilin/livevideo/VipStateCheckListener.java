package com.alvilin.livevideo;

import com.alvilin.account.AccountListener;
import com.alvilin.account.VideoAccountCenter;

/**
 * Answer of the VIP check that pay() starts. A voucher payment waits for the playable check,
 * which then shows the voucher dialog. Otherwise a VIP account plays again and any other account
 * goes on to pay for the chosen episode.
 */
class VipStateCheckListener implements AccountListener {

    final ProgramInfoActivity activity;

    VipStateCheckListener(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVipState(int state) {
        if (activity.isLastActionIsVoucher()) {
            activity.isPrepareShowVoucherUse = true;
            activity.checkPlayableState();
        } else if (state == 1) {
            activity.onVipStateHasChange(VideoAccountCenter.getVipInfo());
        } else {
            activity.doLogin(activity.mPayIndex, false);
        }
    }
}
