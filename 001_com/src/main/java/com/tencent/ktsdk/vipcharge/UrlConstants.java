/*
 * Holds endpoint builders and shared settings for the charge module. The https builders prefix the
 * SDK license domain to fixed paths. The video detail URL instead uses plain http on a play domain
 * chosen from the SDK license tag. The remaining fields are mutable statics that other code may
 * overwrite.
 */
package com.tencent.ktsdk.vipcharge;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.main.TvTencentSdk;

public class UrlConstants {

    public static String NOT_TX_TV = "0";

    public static String getDomain() { return TvTencentSdk.getmInstance().getLicenseDomain(); }

    /**
     * License tags are compared case-insensitively. A tag that matches none of the four falls
     * through to the default domain, and so does a null license, since equalsIgnoreCase(null) is
     * false.
     */
    private static String getPlayDomain() {
        String domain;
        if (CommonShellAPI.LICENSE_TAG_ICN.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            domain = "t002.ottcn.com";
        } else if (CommonShellAPI.LICENSE_TAG_CIBN.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            domain = "cp81.ott.cibntv.net";
        } else if (CommonShellAPI.LICENSE_TAG_SNM.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            domain = "aiseet.atianqi.com";
        }  else if (CommonShellAPI.LICENSE_TAG_CNR.equalsIgnoreCase(TvTencentSdk.getmInstance().getLicense())) {
            domain = "ptyg.gitv.tv";
        }  else {
            domain = "ott.video.qq.com";
        }
        return domain;
    }

    /**
     * TokenUtils reads this value when it builds the refresh URL, so a change affects only
     * requests built afterward.
     */
    public static void setIsTxTV(String isTxTV) { UrlConstants.NOT_TX_TV = isTxTV; }

    public static String getIsTxTV() { return NOT_TX_TV; }

    /**
     * Each getter rereads the license domain, so its result follows any change to that domain.
     */
    public static String getTokenURL() { return ("https://" + getDomain() + "/i-tvbin/login/authrefresh?"); }

    public static String getNewTokenURL() { return ("https://" + getDomain() + "/oauth2.0/me?"); }

    public static String getOttVipInfoDetailURL() { return ("https://" + getDomain() + "/v3/video/get_ott_payvip?"); }

    public static String getOttVideoDetailURL() { return ("http://pay-video.play." + getPlayDomain() + "/fcgi-bin/ott_get_cid_bids?"); }

    public static String OPEN_WX_APP_ID = "wx16c9bb0f25d540ae";

    public static String OPEN_APP_ID = "101161688";

    public static int TARGET_SDK_VERSION;

    public static int API_SDK_VERSION;
}
