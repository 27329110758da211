/*
 * Refreshes ProgramListActivity's VIP button: it sets the title from the activity, then picks a
 * notice from VideoAccountCenter.getVipInfo(). An active VIP with more than five days left sees
 * the end date, one with five or fewer sees the day count, a lapsed one (end time above 0) sees
 * the expiry tip, and anyone else sees click-to-buy.
 */
package com.alvilin.livevideo;

import com.alvilin.account.AccountUtils;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.VipInfo;

class VipButtonUpdater implements Runnable {

    final ProgramListActivity activity;

    VipButtonUpdater(ProgramListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mVipButton.setTitle(activity.getVipButtonInfo());
        VipInfo vipInfo = VideoAccountCenter.getVipInfo();
        if (vipInfo != null) {
            // isVip 1 is active. The 1000L factor turns vipEndTime into milliseconds using long
            // arithmetic.
            if (vipInfo.isVip == 1) {
                int leftDay = AccountUtils.daysBetween(vipInfo.vipEndTime * 1000L);
                // For example, 6 days left gives the date notice, while 5 gives
                // setRemainNotice("5").
                if (leftDay > 5) {
                    String notice = activity.getResources().getString(R.string.vip_left_day, AccountUtils.formatShortDate(vipInfo.vipEndTime * 1000L));
                    activity.mVipButton.setNotice(notice);
                } else {
                    activity.mVipButton.setRemainNotice(String.valueOf(leftDay));
                }
            } else if (vipInfo.vipEndTime > 0L) {
                activity.mVipButton.setNotice(activity.getResources().getString(R.string.vip_expire_remain_tip));
            } else {
                activity.mVipButton.setNotice(activity.getResources().getString(R.string.click_to_buy));
            }
        } else {
            activity.mVipButton.setNotice(activity.getResources().getString(R.string.click_to_buy));
        }
    }
}
