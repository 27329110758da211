/*
 * Holds the SDK's mutable static request settings and builds endpoint URLs from them. getDomain
 * prefixes videoDomain with "1." for the test environment, "2." for prerelease and nothing for
 * release. The VIP-info, authrefresh and oauth2.0/me URLs all use that domain over HTTPS. The cid
 * lookup URL instead maps videoDomain to a fixed host and uses plain HTTP.
 */
package com.tencent.ktcp.vipsdk;

import android.content.Context;

public class UrlConstants {

	public static String OPEN_APP_ID = "YOUR_APP_ID";
    public static String NOT_TX_TV = "0";
    private static String pt = "APP";

    private static String videoDomain = "portal-d.example";


	public static String LOGIN_QRCODE_PAGE = "qrcode-login";//扫码登录
	
	public static String PAY_WITH_TICKET_PAGE = "page=ticket";//选择电视票支付
	public static final String PAY_ERROR_PAGE = "page=error";//支付异常页
	
	public enum SERVER_ENV {SERVER_ENV_TEST, SERVER_ENV_PRERELEASE, SERVER_ENV_RELEASE};
	/**
	 * Stored as an ordinal; it starts as release, so getDomain adds no prefix until setServerEnv
	 * changes it.
	 */
	public static int mSverEnv = SERVER_ENV.SERVER_ENV_RELEASE.ordinal();
	public static void setServerEnv(SERVER_ENV server_env) {
		mSverEnv = server_env.ordinal();
	}
	public static void setVideoDomain(Context context){
        // Reads VIDEO_DOMAIN from the loaded config, keeping the same default when the key is
        // absent.
        videoDomain = VipSdkUtil.loadConfig(context).getProperty("VIDEO_DOMAIN", "portal-d.example");
        AppLog.info("UrlConstants", "init setVideoDomain: videoDomain is "+videoDomain);
	}
	public static void setVideoDomain(String videoDomain){
		UrlConstants.videoDomain = videoDomain;
		AppLog.info("UrlConstants", "setVideoDomain: videoDomain is "+ UrlConstants.videoDomain);
	}
	/**
	 * Example: with videoDomain "portal-d.example" and the test environment, this returns
	 * "1.portal-d.example".
	 */
	public static String getDomain(){
		String domain = "";
		if (mSverEnv == SERVER_ENV.SERVER_ENV_TEST.ordinal()) {
			domain += "1.";
		} else if (mSverEnv == SERVER_ENV.SERVER_ENV_PRERELEASE.ordinal()) {
			domain += "2.";
		}		
		domain += videoDomain;
		return domain;
	}
	/**
	 * Case-insensitive match against four known domains, and any other value falls back to
	 * pay-default.example. The server environment does not affect this URL.
	 */
	public static String getOttVideoDetailURL() {
		
		String host = "pay-default.example";
		if ("portal-a.example".equalsIgnoreCase(videoDomain)){
			host = "pay-a.example";
		}else if ("portal-b.example".equalsIgnoreCase(videoDomain)){
			host = "pay-b.example";
		}else if ("portal-c.example".equalsIgnoreCase(videoDomain)) {
			host = "pay-c.example";
		}else if ("portal-d.example".equalsIgnoreCase(videoDomain)) {
			host = "pay-d.example";
		}

        return new StringBuilder("http://cid-api."+host+"/fcgi-bin/ott_get_cid_bids?").toString();
	}

	public static String getOttVipInfoDetailURL() {
		return new StringBuilder("https://" + getDomain() + "/v3/video/get_ott_payvip?").toString();
	}
	public static String getNewTokenURL() {
		return new StringBuilder("https://" + getDomain() + "/oauth2.0/me?").toString();
	}
	public static String getTokenURL() {
		return new StringBuilder("https://" + getDomain() + "/i-tvbin/login/authrefresh?").toString();
	}
	
	public static void setAppId(String appId) {
		OPEN_APP_ID = appId;
	}
	
	public static String getAppId() {
		return OPEN_APP_ID;
	}
    public static void setPt(String mPt) {
        pt = mPt;
    }

    public static String getPt() {
        return pt;
    }
    /**
     * Overwrites NOT_TX_TV, whose default is "0", with whatever string initSdk receives as isTxTV.
     */
    public static void setIsTxTV(String mIsTxTV){UrlConstants.NOT_TX_TV = mIsTxTV;}
    public static String getIsTxTV(){return UrlConstants.NOT_TX_TV;}

}
