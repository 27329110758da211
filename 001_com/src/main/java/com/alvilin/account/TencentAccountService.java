/*
 * Serves the account API through the Tencent media SDK, with local backups kept in SerializeUtils
 * under "user_info_backup" and "vip_info_backup". Account data comes from the SDK once it is
 * initialised, otherwise from the backup. fetchVipInfo stores the caller's listener and asks the
 * SDK for charge info, and the shared vipInfoListener handles the reply: it keeps the bid-95 entry
 * in memory and on disk, then notifies that listener. getVipInfo prefers the in-memory entry and
 * falls back to the disk backup. logout clears the listener, the cache and both backups.
 */
package com.alvilin.account;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.AccountBaseInfo;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.OnLoginExpireListener;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.OnVipChargeInfoListener;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface.OttVipInfo;
import com.alvilin.account.AccountContract.AccountApi;
import com.alvilin.account.AccountContract.ExpireListener;
import com.alvilin.account.AccountContract.VipStateListener;
import com.alvilin.account.AccountContract.VipRefreshListener;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.media.tencent.TencentMedia;

import java.util.HashMap;

/**
 * 腾讯登录、VIP库处理
 */
final class TencentAccountService implements AccountApi {

    /**
     * Set by fetchVipInfo and read by vipInfoListener when the SDK replies, so only the latest
     * caller is notified; logout sets it to null.
     */
    private VipRefreshListener vipInfoCallback;

    /**
     * Filled only by a fetch reply that has a bid-95 entry; getVipInfo returns it before it reads
     * the disk backup.
     */
    private VipInfo cachedVipInfo;

    /**
     * 获取账户信息
     */
    @Override
    public UserInfo2 getAccountInfo() {
        UserInfo2 account = null;
        // With the SDK ready, its live login info is used and no backup is read.
        if (TencentMedia.isMediaInited()) {
            AccountBaseInfo info = TencentMedia.getLoginUserBaseInfo();
            account = convertAccountInfo(info);
        } else {
            AccountBaseInfo info = SerializeUtils.getDefaultInstance().read(
                    "user_info_backup", AccountBaseInfo.class);
            if (info == null) {
                //兼容旧版本存储
                String cacheName = SerializeUtils.getDefaultInstance().read("user_account_cache_name",
                        String.class);
                String cacheIcon = SerializeUtils.getDefaultInstance().read("user_account_cache_icon",
                        String.class);
                //转换新的username存储并移除旧数据
                if (StringUtil.isNotEmpty(cacheName)) {
                    info = new AccountBaseInfo();
                    info.nick = cacheName;
                    info.face = cacheIcon;
                    // The old name and icon keys are rewritten under the new key and then deleted,
                    // so the migration runs at most once; an empty cached name leaves info null.
                    saveAccountInfo(info);
                    SerializeUtils.getDefaultInstance().remove("user_account_cache_name");
                    SerializeUtils.getDefaultInstance().remove("user_account_cache_icon");
                }
            }

            // info can still be null here, and then the method returns null.
            account = convertAccountInfo(info);
        }
        return account;
    }

    /**
     * 转换sdk中的账户信息
     */
    private static UserInfo2 convertAccountInfo(AccountBaseInfo info) {
        // Returns null for null input. isExpired becomes true only for the exact string "1", so
        // "0", null or "true" all give false.
        UserInfo2 account = null;
        if (info != null) {
            account = new UserInfo2();
            account.accessToken = info.accessToken;
            account.avatar = info.face;
            account.loginExpired = "1".equals(info.isExpired);
            account.nickName = info.nick;

            account.openId = info.openId;
            account.accountId = info.thirdAccountId;
            account.thirdAccountName = info.thirdAccountName;
            account.timestamp = info.timestamp;
        }
        return account;
    }

    /**
     * 转换sdk中的账户信息
     */
    @Override
    public void restoreLogin(UserInfo2 accountInfo) {
        // A null accountInfo still pushes and saves a blank AccountBaseInfo.
        AccountBaseInfo sdkAccountInfo = new AccountBaseInfo();
        if (accountInfo != null) {
            sdkAccountInfo.face = accountInfo.avatar;
            sdkAccountInfo.nick = accountInfo.nickName;
            // Reverses convertAccountInfo: the boolean is written back as "1" or "0".
            sdkAccountInfo.isExpired = accountInfo.loginExpired ? "1" : "0";
            sdkAccountInfo.accessToken = accountInfo.accessToken;

            sdkAccountInfo.openId = accountInfo.openId;
            sdkAccountInfo.thirdAccountId = accountInfo.accountId;
            sdkAccountInfo.thirdAccountName = accountInfo.thirdAccountName;
            sdkAccountInfo.timestamp = accountInfo.timestamp;
        }
        // The SDK and the backup get the same record, so both branches of getAccountInfo can read
        // it.
        TencentMedia.setAccountInfo(sdkAccountInfo);
        saveAccountInfo(sdkAccountInfo);
    }

    /**
     * 获取 VIP 信息
     */
    @Override
    public void fetchVipInfo(VipRefreshListener callback, String openId) {
        // openId is not used here. The callback replaces any earlier one, and the result comes
        // later through vipInfoListener.
        vipInfoCallback = callback;
        TencentMedia.getVipChargeInfo(vipInfoListener);
    }

    /** 取消未请求的vip信息 **/
    public void cancelAndFetch(final String openId) {
        LogUtil.d("TencentAccount", "Cancel request vip info.");
    }

    @Override
    public void cancelGetVipInfo(String msg) {
        cancelAndFetch(msg);
    }

    /**
     * 登录过期tip
     */
    @Override
    public void addExpireListener(final ExpireListener expireListener) {
        // Each call wraps expireListener in an SDK listener that forwards the error code and
        // message; a null expireListener makes the wrapper ignore the event.
        TencentMedia.setLoginExpireListener(new OnLoginExpireListener() {
            
            @Override
            public void OnLoginExpire(int errorCode, String errorMsg) {
                if (expireListener != null) {
                    expireListener.onExpire(errorCode, errorMsg);
                }
            }
        });
    }
    
    
    @Override
    public void addVipCheckListener(VipStateListener listener) {
        LogUtil.t("TencentAccount", "add check vip state listener.");
    }

    /** 取消vip状态请求 **/
    @Override
    public void cancelVipRequest() {
        LogUtil.t("TencentAccount", "remove check vip state listener.");
    }

    @Override
    public VipInfo getVipInfo() {
        VipInfo info = null;
        // The in-memory entry from the last fetch wins; the disk backup is read only when that
        // entry is null, for example after a restart.
        if (cachedVipInfo != null) {
            info = cachedVipInfo;
        } else {
            // The TypeToken subclass carries the full generic map type, so the reader can rebuild
            // Integer keys and OttVipInfo values.
            TypeToken<HashMap<Integer, OttVipInfo>> type = new VipInfoMapType(this);
            HashMap<Integer, OttVipInfo> cachedInfo = SerializeUtils.getDefaultInstance().read("vip_info_backup", type.getType());
            // A missing backup leaves the SparseArray empty, which leads to the null result below.
            SparseArray<OttVipInfo> sparseArray = new SparseArray<OttVipInfo>();
            if (cachedInfo != null) {
                for (int key : cachedInfo.keySet()) {
                    sparseArray.put(key, cachedInfo.get(key));
                }
            }
            // Only bid 95 is looked up, the same bid the fetch keeps; without it the method logs
            // the array and returns null.
            OttVipInfo vipInfo = sparseArray.get(95);
            if (vipInfo != null) {
                // The rebuilt VipInfo is not put into cachedVipInfo, so each call without a cache
                // reads the disk again.
                info = new VipInfo();
                // Start and end as the fetch stored them, so this matches the VipInfo built from
                // the fetch.
                info.vipStartDate = vipInfo.startTime;
                info.vipEndTime = vipInfo.endTime;
                info.isVip = vipInfo.isVip;
            } else {
                LogUtil.t("TencentAccount", "get cached vip info:" + sparseArray);
            }
        }
        return info;
    }

    @Override
    public void checkVipState() {
        LogUtil.t("TencentAccount", "Get vip state with OpenId.");
    }

    @Override
    public void logout(int type) {
        // After this, getVipInfo finds neither the cache nor the backup and returns null until the
        // next successful fetch.
        vipInfoCallback = null;
        cachedVipInfo = null;
        SerializeUtils.getDefaultInstance().remove("vip_info_backup");
        SerializeUtils.getDefaultInstance().remove("user_info_backup");
        TencentMedia.logout();
    }

    /**
     * One SDK callback serves every fetchVipInfo call; it reads vipInfoCallback when the reply
     * arrives, not when the request was made.
     */
    private OnVipChargeInfoListener vipInfoListener = new OnVipChargeInfoListener() {

        @Override
        public void OnVipInfoGetSuccess(String data) {
            LogUtil.v("TencentAccount", "OnVipInfoGetSuccess vip info: " + data);
            // An empty reply is ignored: no cache change and no callback, not even
            // onVipInfoFailed.
            if (!StringUtil.isEmpty(data)) {
                try {
                    // The expected shape is
                    // {"data":{"vip_infos":[{"vip_bid":95,"isVip":true,"start":100,"end":200}]}};
                    // a missing node throws and is caught below.
                    JsonElement jsonElement = new JsonParser().parse(data);
                    JsonObject rootObject = jsonElement.getAsJsonObject();
                    JsonObject dataNode = rootObject.get("data").getAsJsonObject();
                    JsonArray info = dataNode.get("vip_infos").getAsJsonArray();
                    final SparseArray<OttVipInfo> tempInfos = new SparseArray<OttVipInfo>();
                    for (int i = 0; i < info.size(); i++) {
                        final JsonObject vip = info.get(i).getAsJsonObject();
                        final int vipBid = vip.get("vip_bid").getAsInt();
                        LogUtil.v("TencentAccount", "vip bid: " + vipBid);
                        // Entries for other bids are skipped, and the break below stops at the
                        // first bid-95 entry, so any later duplicate is ignored.
                        if (vipBid != 95) {
                            continue;
                        }
                        OttVipInfo ottVipInfo =  new OttVipInfo();
                        VipInfo vipInfo = new VipInfo();
                        // The JSON boolean is stored as 1 or 0.
                        vipInfo.isVip = vip.get("isVip").getAsBoolean() ? 1 : 0;
                        vipInfo.vipStartDate = vip.get("start").getAsLong();
                        vipInfo.vipEndTime = vip.get("end").getAsLong();
                        // The cache is replaced before the callback fires, so getVipInfo called
                        // inside onVipInfoUpdated already sees the new values.
                        cachedVipInfo = vipInfo;

                        ottVipInfo.endTime = vipInfo.vipEndTime;
                        ottVipInfo.isVip = vipInfo.isVip;
                        ottVipInfo.startTime = vipInfo.vipStartDate;
                        ottVipInfo.vipBid = vipBid;
                        tempInfos.put(vipBid, ottVipInfo);

                        //only one vip
                        break;
                    }

                    // The listener hears of an update even when no bid-95 entry was found; in that
                    // case cachedVipInfo keeps its earlier value.
                    if (vipInfoCallback != null) {
                        vipInfoCallback.onVipInfoUpdated();
                    }

                    // Disk is written only when an entry was found; otherwise the earlier backup
                    // is left as it is.
                    if (tempInfos.size() != 0) {
                        int size = tempInfos.size();
                        HashMap<Integer, OttVipInfo> backupMap = new HashMap<Integer, OttVipInfo>();
                        for (int i = 0; i < size; i++) {
                            int key = tempInfos.keyAt(i);
                            backupMap.put(key, tempInfos.get(key));
                        }
                        if (backupMap.size() > 0) {
                            SerializeUtils.getDefaultInstance().write("vip_info_backup", backupMap);
                        }
                    }

                } catch (Throwable e) {
                    // A parse failure, such as a missing "data" node, is only printed:
                    // onVipInfoFailed is not called and cachedVipInfo keeps its old value.
                    e.printStackTrace();
                }
            }
        }
        
        @Override
        public void OnVipInfoGetFail(int errorCode) {
            LogUtil.v("TencentAccount", "OnVipInfoGetFail: " + errorCode);
            // A failure leaves the cache and the backup untouched, so getVipInfo keeps returning
            // the last known state.
            if (vipInfoCallback != null) {
                vipInfoCallback.onVipInfoFailed();
            }
        }
    };

    /**
     * Writes the record that the offline branch of getAccountInfo reads back; logout removes it.
     */
    private static void saveAccountInfo(AccountBaseInfo info) {
        SerializeUtils.getDefaultInstance().write("user_info_backup", info);
    }
}
