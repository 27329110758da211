/*
 * Runs the account center's delayed work on the looper it is given, which is the main looper in
 * VideoAccountCenter: vip info retries, and waiting for the media SDK before login.
 */
package com.alvilin.account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.util.LogUtil;
import com.alvilin.media.tencent.TencentMedia;

final class AccountMessageHandler extends Handler {
    AccountMessageHandler(Looper looper) {
        super(looper);
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case VideoAccountCenter.MSG_GET_VIP_INFO:
                // Goes straight to the manager instead of VideoAccountCenter.requestVipInfo. That
                // method resets vipInfoRetryCount, which would keep the failure count from ever
                // reaching its limit.
                VideoAccountCenter.accountManager.requestVipInfo(VideoAccountCenter.vipInfoCallback, "VideoAccountCenter");
                return;
            case VideoAccountCenter.MSG_LOGOUT:
                LogUtil.processLog("auto logout.");
                if (TencentMedia.isMediaInited()) {
                    VideoAccountCenter.loginAccount(1);
                    return;
                } else {
                    // Removing the pending message first keeps only one poll queued. The SDK check
                    // repeats every 10 s until it passes.
                    removeMessages(VideoAccountCenter.MSG_LOGOUT);
                    sendEmptyMessageDelayed(VideoAccountCenter.MSG_LOGOUT, 10000);
                    return;
                }
            default:
                return;
        }
    }
}
