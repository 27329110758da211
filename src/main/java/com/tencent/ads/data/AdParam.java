/*
 * Holds the string keys and fixed values used to build ad request parameter maps; for example,
 * AidInfo puts VID, CID, ADTYPE, FROM, PU and LIVE into the query it sends. Three of the values
 * are mutable statics chosen once per process. When the class initializes and
 * AdSetting.CURRENT_APP is the TV app, the static block swaps them, so later changes to
 * CURRENT_APP do not reach them.
 */
package com.tencent.ads.data;

import com.tencent.ads.utility.AdSetting;

public final class AdParam {

    /**
     * Defaults for the non-TV case. They are not final because the static block below may replace
     * them, and Java runs these field initializers before that block because they come first in
     * the source.
     */
    public static String FROM_VALUE = "5";
    public static String PLATFORM_VALUE = "10303";
    public static String AD_TYPE_LOADING_VALUE = "WL";

    static {
        // Evaluated only once, at class initialization, so AdSetting.CURRENT_APP must already hold
        // its final value before any code first touches AdParam.
        if (AdSetting.CURRENT_APP == AdSetting.APP.TV) {
            FROM_VALUE = "7";
            PLATFORM_VALUE = "10603";
            AD_TYPE_LOADING_VALUE = "TL";
        }
    }

    /**
     * Unlike the loading type above, these two ad type values are the same for every app.
     */
    public static final String AD_TYPE_POSTROLL_VALUE = "WH";
    public static final String Ad_TYPE_PAUSE_VALUE = "WZ";

    public static final String APPNAME = "appname";
    public static final String APPVERSION = "appversion";
    public static final String SDKVERSION = "sdkversion";
    public static final String DEVICE = "device";
    public static final String SCREENSIZE = "screenSize";
    public static final String RESOLUTION = "resolution";
    public static final String OSVERSION = "osversion";
    public static final String NETSTATUS = "netstatus";
    public static final String CKEY = "cKey";
    public static final String L = "l";

    /**
     * AD_TYPE ("ad_type") and ADTYPE ("adtype") further down are separate keys; AidInfo sends
     * ADTYPE.
     */
    public static final String AD_TYPE = "ad_type";
    public static final String REQUEST_ID = "requestid";
    public static final String FROM = "from";
    public static final String MID = "mid";
    public static final String PU = "pu";
    public static final String VID = "vid";
    public static final String CID = "cid";
    public static final String TARGET = "target";
    public static final String TPID = "tpid";
    public static final String CHID = "chid";
    public static final String CLIP = "clip";
    public static final String STEP = "step";
    public static final String TY = "ty";

    public static final String PLATFORM = "platform";
    public static final String APPVER = "appVer";
    public static final String ENCRYPTVER = "encryptVer";
    public static final String DTYPE = "dtype";
    public static final String OTYPE = "otype";
    public static final String PF = "pf";
    public static final String PRELOAD = "preload";
    public static final String SIMOPERATOR = "mobileNetworkCode";

    public static final String ACTID = "actid";

    public static final String ADTYPE = "adtype";
    public static final String ADAPTOR = "adaptor";
    public static final String V = "v";
    public static final String LCOUNT = "lcount";
    public static final String VIDS = "vids";
    public static final String BRANDS = "brands";

    public static final String TY_VALUE = "web";
    public static final String APPVER_VALUE = "1.0";
    public static final String ENCRYPTVER_VALUE = "1.0";
    public static final String CLIP_VALUE = "1";
    public static final String OTYPE_VALUE = "xml";
    public static final String PRELOAD_VALUE = "1";
    /**
     * Values for the ADTYPE key: AidInfo maps AdRequest ad type 2 to ADTYPE_PAUSE_VALUE, 1 to
     * ADTYPE_VALUE and every other value to ADTYPE_POSTROLL_VALUE.
     */
    public static final String ADTYPE_PAUSE_VALUE = "1";
    public static final String ADTYPE_POSTROLL_VALUE = "3";
    public static final String ADTYPE_VALUE = "0";
    public static final String ACTID_TYPE_PAGE = "16001";
    public static final String ACTID_TYPE_DOWNLOAD_TOAST = "10184";
    public static final String ACTID_TYPE_DOWNLOAD_YYB = "10183";
    public static final String ACTID_TYPE_DOWNLOAD_NORMAL = "10185";

    public static final String QQ = "qq";
    public static final String IMEI = "imei";
    public static final String MACADDRESS = "macaddress";
    public static final String DEFN = "defn";
    public static final String DURA = "dura";
    public static final String TIMESTAMP = "timestamp";
    public static final String T = "t";
    public static final String LIVE = "live";

    public static final String OPENUDID = "openudid";
    public static final String OADID = "oadid";
    public static final String ANDROIDID = "androidid";
    
    public static final String HWMACHINE = "hwmachine";
    public static final String HWMODEL = "hwmodel";
    
    public static final String COVERID = "coverid";
    public static final String SPEED = "speed";
}
