package com.alvilin.account;

/**
 * The signed-in user. loginExpired drives VideoAccountCenter.isLoginExpired; globalUserVip == 1
 * drives isVipAccount2.
 */
public class UserInfo2 {
    public boolean loginExpired;
    public String openId;
    public String accessToken;
    public String nickName;
    public String isPayVip;
    public String accountId;
    public String accountInfo;
    public long lastFreqVip;
    public int vipPop;
    // 1 means vip
    public int globalUserVip;
    public long vipIsBeyond;
    public long currentTime;
    public String guid;
    // 2 means a WeChat account
    public int loginType;
    public String email;
    public String phone;
    public String avatar;
    public String alvilinToken;
    public long vipEndDate;
    public String vuSession;
    public String vuserId;
    public String thirdAccountName;
    public long timestamp;
    public String licenseAccount;
    public String licenseOwner;
    public boolean isGuest;
    // 2 means svip
    public int vipLevel;
}
