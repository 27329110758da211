// Stands in for the Tencent TV SDK's player interface's viewer account given to a player: uin, login cookie, open-API login
// (open id, access token, app id, pf), login type, video user id, WeChat open id, VIP flag and the
// HTTP headers for the CDN. Plain values, kept as set.
package com.tencent.ktsdk.main.sdk_interface.player;

import java.util.Map;

public class KTTV_UserInfo {
    public enum LOGINTYPE {
        OTHERS, LOGIN_QQ, LOGIN_WX
    }

    private String uin = "";
    private String loginCookie = "";
    private String openId = "";
    private String accessToken = "";
    private String oauthConsumeKey = "";
    private String pf = "";
    private LOGINTYPE logintype = LOGINTYPE.OTHERS;
    private String vuserId = "";
    private String wx_openID = "";
    private boolean vip;
    private Map<String, String> cdnHttpHeader;

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOauthConsumeKey() {
        return oauthConsumeKey;
    }

    public String getPf() {
        return pf;
    }

    public LOGINTYPE getLogintype() {
        return logintype;
    }

    public void setLogintype(LOGINTYPE logintype) {
        this.logintype = logintype;
    }

    public String getVuserId() {
        return vuserId;
    }

    public void setVuserId(String vuserId) {
        this.vuserId = vuserId;
    }

    public String getWx_openID() {
        return wx_openID;
    }

    public void setWx_openID(String wx_openID) {
        this.wx_openID = wx_openID;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public Map<String, String> getCdnHttpHeader() {
        return cdnHttpHeader;
    }

    public void setCdnHttpHeader(Map<String, String> cdnHttpHeader) {
        this.cdnHttpHeader = cdnHttpHeader;
    }

    public void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.oauthConsumeKey = oauthConsumeKey;
        this.pf = pf;
    }
}
