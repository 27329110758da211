/*
 * Adapts a Tencent-based account backend to AccountManager2, reading the user profile and VIP
 * status from the live SDK when TencentMedia is initialised. Otherwise it falls back to backups
 * kept through SerializeUtils under fixed keys. getUserInfo and updateUserInfo convert between the
 * SDK's AccountBaseInfo and the app's UserInfo2, and updateUserInfo both pushes the profile into
 * TencentMedia and rewrites the "user_info_backup" copy. requestVipInfo keeps the caller's
 * callback in mCallback and hands the shared mVipInfoListener to the SDK. login wipes both backups
 * and the in-memory state and logs out of TencentMedia, while several other interface methods only
 * log or do nothing.
 */
package com.alvilin.account;

import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;

import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.widget.LastUserInfoView;
import com.alvilin.media.tencent.TencentMedia;

import java.lang.reflect.Type;
import java.util.HashMap;

final class TencentAccount implements AccountManager2{
    private VipInfo mVipInfo;
    AccountCallback mCallback;

    /**
     * Built once with a back reference to this account and reused for every requestVipInfo call.
     */
    private VipchargeInterface.OnGetInfoListener mVipInfoListener = new TencentVipInfoListener(this);

    TencentAccount() { }

    @Override
    public VipInfo getVipInfo() {
        // A value held in memory wins; otherwise the result is rebuilt from the persisted backup
        // on each call and is not stored back into mVipInfo.
        if (mVipInfo != null) {
            return mVipInfo;
        }
        // The TypeToken captures the full generic map type so the serializer can restore Integer
        // keys and OttVipInfo values instead of raw maps.
        Type type = new TypeToken<HashMap<Integer, VipchargeInterface.OttVipInfo>>() { }.getType();
        HashMap<Integer, VipchargeInterface.OttVipInfo> backupVipCaches =
                (HashMap<Integer, VipchargeInterface.OttVipInfo>) SerializeUtils.getDefaultInstance().read("vip_info_backup", type);
        // A missing or unreadable backup leaves this SparseArray empty, which makes the method
        // return null below.
        SparseArray<VipchargeInterface.OttVipInfo> vipInfoCaches = new SparseArray<>();
        if (backupVipCaches != null) {
            for (int id : backupVipCaches.keySet()) {
                vipInfoCaches.put(id, backupVipCaches.get(id));
            }
        }

        VipInfo result = null;
        // Only the entry under id 95 is used; any other ids in the backup are ignored.
        VipchargeInterface.OttVipInfo cache = vipInfoCaches.get(95);
        if (cache != null) {
            result = new VipInfo();
            result.vipEndTime = cache.endTime;
            result.type = cache.vipBid;
            result.isVip = cache.isVip;
        } else {
            LogUtil.t("TencentAccount", "get cached vip info:" + vipInfoCaches);
        }
        return result;
    }

    @Override
    public void refreshVipInfo() {
        LogUtil.t("TencentAccount", "remove check vip state listener.");
    }

    @Override
    public UserInfo2 getUserInfo() {
        VipchargeInterface.AccountBaseInfo info;
        // With the SDK initialised its login info is taken as is, even if null; otherwise the
        // serialized backup is tried, then separate name and icon entries.
        if (TencentMedia.isMediaInited()) {
            info = TencentMedia.getLoginUserBaseInfo();
        } else {
            info = SerializeUtils.getDefaultInstance().read("user_info_backup", VipchargeInterface.AccountBaseInfo.class);
            if (info == null) {
                String cacheName = SerializeUtils.getDefaultInstance().read("user_account_cache_name", String.class);
                String cacheIcon = SerializeUtils.getDefaultInstance().read("user_account_cache_icon", String.class);
                // Only a non-empty name triggers the conversion: name "Tom" with icon null gives
                // nick "Tom" and face null, which is saved as "user_info_backup" before both
                // separate keys are deleted, so later calls read the backup directly.
                if (StringUtil.isNotEmpty(cacheName)) {
                    info = new VipchargeInterface.AccountBaseInfo();
                    info.nick = cacheName;
                    info.face = cacheIcon;
                    cacheAccountInfo(info);
                    SerializeUtils.getDefaultInstance().remove("user_account_cache_name");
                    SerializeUtils.getDefaultInstance().remove("user_account_cache_icon");
                }
            }
        }
        return toUserInfo(info);
    }

    private UserInfo2 toUserInfo(VipchargeInterface.AccountBaseInfo info) {
        if (info != null) {
            UserInfo2 userInfo = new UserInfo2();
            userInfo.accessToken = info.accessToken;
            userInfo.avatar = info.face;
            // isExpired is a string flag and only exactly "1" counts as expired, so null, "0" or
            // "true" all give false.
            userInfo.loginExpired = "1".equals(info.isExpired);
            userInfo.nickName = info.nick;
            userInfo.openId = info.openId;
            userInfo.accountId = info.thirdAccountId;
            userInfo.thirdAccountName = info.thirdAccountName;
            userInfo.timestamp = info.timestamp;
            return userInfo;
        } else return null;
    }

    @Override
    public void updateUserInfo(UserInfo2 userInfo) {
        // A null userInfo still yields an empty AccountBaseInfo that is pushed to TencentMedia and
        // persisted, replacing the backup with blank fields.
        VipchargeInterface.AccountBaseInfo accountBaseInfo =
                new VipchargeInterface.AccountBaseInfo();
        if (userInfo != null) {
            accountBaseInfo.face = userInfo.avatar;
            accountBaseInfo.nick = userInfo.nickName;
            // Inverse of the "1" check in toUserInfo, so the expiry flag survives a round trip
            // through the backup.
            accountBaseInfo.isExpired = userInfo.loginExpired ? "1" : "0";
            accountBaseInfo.accessToken = userInfo.accessToken;
            accountBaseInfo.openId = userInfo.openId;
            accountBaseInfo.thirdAccountId = userInfo.accountId;
            accountBaseInfo.thirdAccountName = userInfo.thirdAccountName;
            accountBaseInfo.timestamp = userInfo.timestamp;
        }
        TencentMedia.setAccountInfo(accountBaseInfo);
        cacheAccountInfo(accountBaseInfo);
    }

    private void cacheAccountInfo(VipchargeInterface.AccountBaseInfo info) {
        SerializeUtils.getDefaultInstance().write("user_info_backup", info);
    }

    @Override
    public void requestVipInfo(AccountCallback callback, String openId) {
        // Only the latest callback is kept; a second request before the first answer replaces it.
        this.mCallback = callback;
        TencentMedia.getVipChargeInfo(mVipInfoListener);
    }

    @Override
    public void logout(String openId) {
        LogUtil.d("TencentAccount", "Cancel request vip info.");
    }

    @Override
    public void setExpireCallback(ExpireCallback callback) {

    }

    @Override
    public void setUserInfoListener(LastUserInfoView.UserInfoCallback userInfoCallback) {

    }

    @Override
    public void addVipCheckListener(AccountListener listener) {
        LogUtil.t("TencentAccount", "add check vip state listener.");
    }

    @Override
    public void checkVipState() {
        LogUtil.t("TencentAccount", "Get vip state with OpenId.");
    }

    @Override
    public void login(int type) {
        // Resets rather than logs in: drops the callback and VIP info and deletes both backups, so
        // getVipInfo returns null and the offline getUserInfo path finds no backup until new data
        // is written.
        mCallback = null;
        mVipInfo = null;
        SerializeUtils.getDefaultInstance().remove("vip_info_backup");
        SerializeUtils.getDefaultInstance().remove("user_info_backup");
        TencentMedia.logout();
    }
}
