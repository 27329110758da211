/*
 * Builds statistic maps and sends them through AlvilinApplication.getBackend().onSessionEvent for
 * login, logout, vip live-user and paid-program events. Each map starts from buildStatMap, which
 * adds a session id, the guid, the signed-in user's ids and basic info. Daily flags work by
 * storing today's formatted date under a key in SerializeUtils' default instance and comparing it
 * on the next call, so each daily flag is sent at most once per day. User data comes from
 * VideoAccountCenter. Failures are caught and printed, but reportProgramCharge catches only
 * RemoteException.
 */
package com.alvilin.account;

import android.os.RemoteException;

import app.time.TimeService;
import shared.util.text.helper.LogHelper;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.media.tencent.TencentMedia;

import java.util.HashMap;

public final class AccountStatistics {
    private static final String TAG = "AccountStatistics";

    public static void reportLogin(String entry) {
        try {
            HashMap<String, Object> statMap = createDefaultStatMap();
            // The entry is left out when empty. onChargeLogin passes loginEntry here.
            if (StringUtil.isNotEmpty(entry)) {
                statMap.put("login_entry", entry);
            }
            // login_count goes with every call. on_login and user_login are added only on the
            // first login of the day, and checkDailyRecord stores today's date, so this call uses
            // up the day's login key.
            statMap.put("login_count", Integer.valueOf(1));
            if (checkDailyRecord(true)) {
                statMap.put("on_login", Integer.valueOf(1));
                statMap.put("user_login", Integer.valueOf(1));
            }
            AlvilinApplication.getBackend().onSessionEvent(statMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportLoginEvent() {
        try {
            // Shares the login date key with reportLogin, so whichever of the two runs first on a
            // day sends on_login and the other does not.
            if (checkDailyRecord(true)) {
                HashMap<String, Object> statMap = createDefaultStatMap();
                statMap.put("on_login", Integer.valueOf(1));
                AlvilinApplication.getBackend().onSessionEvent(statMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportVipLiveUser() {
        // Locking on a string literal works because literals are interned, so every call locks the
        // same object. This stops two threads from interleaving the read of the stored date and
        // the later write.
        synchronized ("5982f2d6b3a20169924018e6") {
            try {
                UserInfo2 userInfo = VideoAccountCenter.getUserInfo();
                VipInfo vipInfo = VideoAccountCenter.getVipInfo();
                // Nothing is sent without both a user and vip info, or when openId is empty. The
                // stored date is left untouched then, so a later call can still report today.
                if (userInfo != null && vipInfo != null) {
                    if (!StringUtil.isEmpty(userInfo.openId)) {
                        int vipType = 0;
                        // is_vip is 1 only when isVip equals 1; any other value reports 0.
                        if (vipInfo.isVip == 1) {
                            vipType = 1;
                        }
                        String lastDate = SerializeUtils.getDefaultInstance().read("vip_live_user_statistic_date", String.class);
                        String currentDate = AccountUtils.formatDate(TimeService.getTime());
                        // currentDate is never null, so calling equals on it also covers a missing
                        // stored date.
                        if (currentDate.equals(lastDate)) {
                            LogUtil.t(TAG, "statisticVipLiveUser: today is statistic....");
                            return;
                        }
                        HashMap<String, Object> statMap = new HashMap();
                        statMap.put("session_id", "5982f2d6b3a20169924018e6" + TimeService.getTime());
                        statMap.put("stat_id", "5982f2d6b3a20169924018e6");
                        statMap.put("guid", TencentMedia.getGuid());
                        statMap.put("account_id", userInfo.accountId);
                        statMap.put("open_id", userInfo.openId);
                        statMap.put("access_token", userInfo.accessToken);
                        statMap.put("is_vip", Integer.valueOf(vipType));
                        StatisticUtils.appendBasicInfo(statMap);
                        AlvilinApplication.getBackend().onSessionEvent(statMap);
                        // The access token is kept out of the log.
                        HashMap<String, Object> logMap = new HashMap<>(statMap);
                        logMap.remove("access_token");
                        LogUtil.t(TAG, "statisticVipLiveUser: " + logMap);
                        // Written only after a successful send. If onSessionEvent throws, the
                        // catch skips this write and a later call reports again the same day.
                        SerializeUtils.getDefaultInstance().write("vip_live_user_statistic_date", currentDate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stat id shared by the login and logout events.
     */
    private static HashMap<String, Object> createDefaultStatMap() {
        return buildStatMap("562e2adaa3104f842a33af9b");
    }

    private static HashMap<String, Object> buildStatMap(String statId) {
        HashMap<String, Object> statMap = new HashMap();
        // The current time in milliseconds is appended to the stat id, so calls in different
        // milliseconds get different session ids. With no signed-in user, the account fields are
        // omitted rather than set to null.
        statMap.put("session_id", statId + TimeService.getTime());
        statMap.put("stat_id", statId);
        statMap.put("guid", TencentMedia.getGuid());
        UserInfo2 userInfo = VideoAccountCenter.getUserInfo();
        if (userInfo != null) {
            statMap.put("account_id", userInfo.accountId);
            statMap.put("open_id", userInfo.openId);
            statMap.put("access_token", userInfo.accessToken);
        }
        StatisticUtils.appendBasicInfo(statMap);
        return statMap;
    }

    public static void reportLogout() {
        try {
            // Uses the logout key, which is separate from the login key, so one login and one
            // logout can each be counted on the same day.
            if (checkDailyRecord(false)) {
                HashMap<String, Object> statMap = createDefaultStatMap();
                statMap.put("logout", Integer.valueOf(1));
                AlvilinApplication.getBackend().onSessionEvent(statMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records today's date for login or logout.
     * @return false if the date was already recorded today.
     */
    private static boolean checkDailyRecord(boolean isLogin) {
        // A missing or empty stored date counts as a first record. The date is written before
        // returning true, so the day's key is used up even if the caller's send then fails.
        SerializeUtils serializeUtils = SerializeUtils.getDefaultInstance();
        String itemKey = "video_account_record_date_";
        if (isLogin) {
            // The keys are video_account_record_date_login and video_account_record_date_logout.
            itemKey = itemKey + "login";
        } else {
            itemKey = itemKey + "logout";
        }
        String lastDate = serializeUtils.read(itemKey, String.class);
        String currentDate = AccountUtils.formatDate(TimeService.getTime());
        if (StringUtil.isNotEmpty(lastDate)) {
            if (lastDate.equals(currentDate)) {
                LogUtil.t(TAG, LogHelper.buildMessage("has ").append(isLogin ? "login" : "logout").append(" date record:").append(lastDate).toString());
                return false;
            }
        }
        LogUtil.t(TAG, "first login today");
        serializeUtils.write(itemKey, currentDate);
        return true;
    }

    /**
     * Statistical VIP Program Purchase Statistics
     * @param video the program to pay for
     */
    public static void reportProgramCharge(Video video) {
        // video must be non-null because its title is read here.
        // VideoAccountCenter.startProgramPay checks this before calling.
        String program_title = video.title;
        LogUtil.i(TAG, "doChargeForProgram get : " + program_title);
        // Uses its own stat id, with the same user fields as the login map.
        HashMap<String, Object> statMap = AccountStatistics.buildStatMap("5672841aa310aede620af2ed");
        if (StringUtil.isNotEmpty(program_title)) {
            statMap.put("program_title", program_title);
        }
        statMap.put("program_cid", video.cid);
        statMap.put("program_id", video.id);
        statMap.put("if_click", 1);
        statMap.put("entrance", PathStatistics.getInstance().transEntrance());
        try {
            AlvilinApplication.getBackend().onSessionEvent(statMap);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
