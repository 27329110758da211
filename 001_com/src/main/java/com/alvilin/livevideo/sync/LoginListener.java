/*
 * Reacts to account login changes on behalf of SyncManager, holding the same string lock as
 * SyncManager.onSyncEvent. A login with a non-empty openId that differs from the manager's uid
 * stores the new id, sets newLogin and requests a sync. A logout while a uid is held deletes that
 * uid's queued sync rows, clears the uid and drops the cached bookmark snapshot. Exceptions are
 * printed and swallowed.
 */
package com.alvilin.livevideo.sync;

import android.util.Log;

import com.alvilin.account.UserInfo2;
import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.VipInfo;
import com.alvilin.base.util.StringUtil;

class LoginListener implements UserInfoChangeListener {

    final SyncManager manager;

    LoginListener(SyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLoginResult(boolean isLogin, int loginFailReason) {
        // Locks on the interned literal, which is the same object SyncManager locks in
        // onSyncEvent, so a login change never interleaves with a running sync or upload step.
        synchronized ("SyncLogic") {
            Log.d("SyncLogic", "onLoginStatusChange: is login : " + isLogin);
            try {
                if (isLogin) {
                    // 用户登录
                    UserInfo2 userWrapper = VideoAccountCenter.getUserInfo();
                    if (userWrapper != null) {
                        String newUid = userWrapper.openId;
                        Log.d("SyncLogic", "onLoginStatusChange: new uId : " + newUid + "  old uId:  " + manager.uid);
                        // Repeated callbacks for the same user do nothing, so only a real change
                        // of user triggers the full merge with newLogin set.
                        if (StringUtil.isNotEmpty(newUid) && StringUtil.isNotEquals(newUid, manager.uid)) {
                            this.manager.uid = newUid;
                            this.manager.newLogin = true;  // 更新登录状态
                            manager.requestSync();
                        }
                    }
                } else if (!StringUtil.isEmpty(manager.uid)) {
                    SyncDatabase database = manager.getSyncDatabase();
                    if (database != null) {
                        // 用户退出，清除需要同步的数据
                        database.deleteByUid(manager.uid);
                    }
                    manager.uid = "";
                    if (manager.localBookmarks != null) {
                        manager.localBookmarks.clear();
                        manager.localBookmarks = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVipInfoChanged(VipInfo userInfo) {}
}
