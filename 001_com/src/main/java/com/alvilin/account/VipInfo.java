package com.alvilin.account;

/**
 * The account's VIP info, as the vip-info reply fills it (AccountManager.onResponse) and the
 * Tencent cache restores it (TencentAccount). The isVip field says 1 means VIP; callers compare
 * against 1 exactly. vipEndTime is in seconds.
 */
public class VipInfo {
    public String isLoginVip;
    public String activityId;
    public String activityName;
    public String securityToken;
    public int vipState;
    public int boughtVipDays;
    public long remainingVipDays;
    // 1 means vip
    public int isVip;
    public long validValue;
    public long vipEndTime;
    public String cardPop = "";
    public long vipStartDate;
    public String openId;
    public String accessToken;
    public String alvilinToken;
    public String nickName;
    public String avatar;
    // 2 means a WeChat account
    public int userType;
    public int isContract;
    public String vuSession;
    public String vuserId;
    // the vip bid of the Tencent cache entry (95)
    public int type;
}
