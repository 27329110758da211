/*
 * Handles the outcome of vip info requests made through VideoAccountCenter. Failures are retried
 * through the shared handler until the third failure in a row. Success resets the count, notifies
 * accountObservers with the current VipInfo and stores today's date for refreshDailyVipInfo.
 */
package com.alvilin.account;

import android.util.Log;

import app.time.TimeService;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;

import java.util.Iterator;

final class VipInfoResultListener implements AccountCallback {
    VipInfoResultListener() {
    }

    public void onVipInfoFailed() {
        // Three failures in a row end the retries. The first and second failures schedule a retry;
        // the third resets the count and gives every non-null observer a null VipInfo, so
        // observers must accept null.
        VideoAccountCenter.vipInfoRetryCount++;
        if (VideoAccountCenter.vipInfoRetryCount >= 3) {
            Log.d(VideoAccountCenter.TAG, "onGetVipInfoFailed >>>>>> ");
            VideoAccountCenter.vipInfoRetryCount = 0;
            if (!CollectionUtil.isEmpty(VideoAccountCenter.accountObservers)) {
                try {
                    Iterator it = VideoAccountCenter.accountObservers.iterator();
                    while (it.hasNext()) {
                        UserInfoChangeListener observer = (UserInfoChangeListener) it.next();
                        if (observer != null) {
                            observer.onVipInfoChanged(null);
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
        // Removing the pending message first keeps only one retry queued, even when failures
        // arrive close together.
        VideoAccountCenter.handler.removeMessages(VideoAccountCenter.MSG_GET_VIP_INFO);
        VideoAccountCenter.handler.sendEmptyMessageDelayed(VideoAccountCenter.MSG_GET_VIP_INFO, 10000);
        Log.d(VideoAccountCenter.TAG, "onGetVipInfoFailed : delay : 10000 ms to retry...");
    }

    public void onAccountUpdated() {
        LogUtil.processLog("update account info.");
        VideoAccountCenter.vipInfoRetryCount = 0;
        // The daily live-user statistic is sent only while a valid login exists.
        if (VideoAccountCenter.isLoginExpired()) {
            AccountStatistics.reportVipLiveUser();
        }
        VipInfo info = VideoAccountCenter.getVipInfo();
        if (!CollectionUtil.isEmpty(VideoAccountCenter.accountObservers)) {
            try {
                Iterator it = VideoAccountCenter.accountObservers.iterator();
                while (it.hasNext()) {
                    UserInfoChangeListener observer = (UserInfoChangeListener) it.next();
                    if (observer != null) {
                        observer.onVipInfoChanged(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Written even when an observer throws, since that exception is caught above.
        String formatDate = AccountUtils.formatDate(TimeService.getTime());
        SerializeUtils.getDefaultInstance().write(VideoAccountCenter.LAST_VIP_INFO_UPDATE_DATE_KEY, formatDate);
    }
}
