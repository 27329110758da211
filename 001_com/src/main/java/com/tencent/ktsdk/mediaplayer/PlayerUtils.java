/*
 * Static helpers for playback requests. They derive and cache an "incver" number from the shell
 * version name, truncate strings, split a user's QQ credentials or login cookie into the playback
 * login fields held by CommonShellAPI, and add definition-pay parameters and server-configured
 * extra parameters. The parameters go onto both KTTV_PlayerVideoInfo and TVK_PlayerVideoInfo, and
 * each object is skipped when it is null. The cached incver is shared by every caller of
 * getGetVinfoIncVer.
 */
package com.tencent.ktsdk.mediaplayer;

import org.json.JSONObject;

import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

public class PlayerUtils {
    public static final String DEF_PAY_VER_NAME = "defnpayver";
    public static final String DEF_PAY_VER_VALUE = "7";
    public static final String DEF_PAY_VER_VALUE_LIVE = "3";
    public static final int LENGTH_VV_REPORT_EXTRA_INFO = 2048;
    public static final String PARAM_HEVCLV = "hevclv";
    public static final String PLAY_DEFNSRC = "defnsrc";
    public static final String PLAY_DEFNSRC_VALUE_AUTO = "1";
    public static final String PLAY_DEFNSRC_VALUE_SAVE = "3";
    public static final String PLAY_DEFNSRC_VALUE_SWITCH = "2";
    public static final String PLAY_INCVER = "incver";
    public static final String PLAY_KEY_EXTRA_INFO = "extraInfo";
    public static final String SYSPLAYER_HEVC_CAP = "sysplayer_hevc_cap";
    private static final String TAG = "PlayerUtils";
    public static final String UHD_HEVCLV = "31";
    /**
     * Cached result of getGetVinfoIncVer. 0 means not computed yet, and every computed value,
     * including the 1302 fallback, is positive in the worked cases, so it is worked out once.
     */
    private static int incver = 0;

    public static int getGetVinfoIncVer() {
        if (incver > 0) {
            TVCommonLog.i(TAG, "### getGetVinfoIncVer static incver:" + incver);
        } else {
            String version = PluginUtils.getShellVersName();
            try {
                String versionCodeString = "";
                String[] parts = version.split("\\.");
                // Fewer than four parts leave the string empty, which selects 1302. Parts after
                // the fourth are ignored.
                if (parts != null && parts.length >= 4) {
                    versionCodeString = String.format("%d%d%d%02d", new Object[]{Integer.valueOf(Integer.parseInt(parts[0]) % 10), Integer.valueOf(Integer.parseInt(parts[1]) % 10), Integer.valueOf(Integer.parseInt(parts[2]) % 10), Integer.valueOf(Integer.parseInt(parts[3]) % 100)}).trim();
                }
                if (TextUtils.isEmpty(versionCodeString)) {
                    PluginUtils.getShellVersCode();
                    incver = 1302;
                } else {
                    incver = Integer.parseInt(versionCodeString);
                }
            } catch (Exception e) {
                TVCommonLog.i(TAG, "### getGetVinfoIncVer parseInt err:" + e.toString());
                PluginUtils.getShellVersCode();
                incver = 1302;
            }
            TVCommonLog.i(TAG, "### getGetVinfoIncVer incver:" + incver);
        }
        return incver;
    }

    /**
     * Cuts to the first maxLength characters. For example ("abcdef", 3) gives "abc", while a null
     * or short enough string comes back unchanged.
     */
    public static String getLengthLimitedString(String sourceString, int maxLength) {
        return (sourceString == null || sourceString.length() <= maxLength) ? sourceString : sourceString.substring(0, maxLength);
    }

    /**
     * Does nothing for a null userInfo. Otherwise it sets all eight playback login fields on every
     * call, with "" for anything not found.
     */
    public static void savePlayUserInfo(KTTV_UserInfo userInfo) {
        if (userInfo != null) {
            String openId = userInfo.getOpenId();
            String accessToken = userInfo.getAccessToken();
            String playKtLogin = "";
            String playMainLogin = "";
            String playQQAppId = "";
            // Both an open id and an access token mark a QQ login, which takes its app id from the
            // OAuth consume key.
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                playKtLogin = "qq";
                playMainLogin = "qq";
                playQQAppId = userInfo.getOauthConsumeKey();
            }
            String playVuserid = "";
            String playVusession = "";
            String playWXAppId = "";
            String loginCookie = userInfo.getLoginCookie();
            // The cookie is parsed only when the login is not QQ. Its openid and access_token
            // entries then replace the values taken from userInfo.
            if (!(TextUtils.isEmpty(loginCookie) || "qq".equalsIgnoreCase(playKtLogin))) {
                String[] cookieArray = loginCookie.split(";");
                if (cookieArray != null && cookieArray.length > 0) {
                    for (String s : cookieArray) {
                        String[] kvArray = s.split("=");
                        // Each ";"-separated entry must split on "=" into exactly two non-empty
                        // parts, so a value that itself contains "=" is skipped. Keys match
                        // case-insensitively, and a later duplicate key overrides an earlier one.
                        // Example: "main_login=abc;vuserid=42" sets both login fields to "abc" and
                        // vuserid to "42".
                        if (!(kvArray == null || kvArray.length != 2 || TextUtils.isEmpty(kvArray[0]) || TextUtils.isEmpty(kvArray[1]))) {
                            if ("main_login".equalsIgnoreCase(kvArray[0])) {
                                playKtLogin = kvArray[1];
                                playMainLogin = kvArray[1];
                            } else if ("vuserid".equalsIgnoreCase(kvArray[0])) {
                                playVuserid = kvArray[1];
                            } else if ("vusession".equalsIgnoreCase(kvArray[0])) {
                                playVusession = kvArray[1];
                            } else if ("appid".equalsIgnoreCase(kvArray[0])) {
                                playWXAppId = kvArray[1];
                            } else if ("openid".equalsIgnoreCase(kvArray[0])) {
                                openId = kvArray[1];
                            } else if ("access_token".equalsIgnoreCase(kvArray[0])) {
                                accessToken = kvArray[1];
                            }
                        }
                    }
                }
            }
            CommonShellAPI.getmInstance().setPlayKtLogin(playKtLogin);
            CommonShellAPI.getmInstance().setPlayMainLogin(playMainLogin);
            CommonShellAPI.getmInstance().setPlayOpenId(openId);
            CommonShellAPI.getmInstance().setPlayAccessToken(accessToken);
            CommonShellAPI.getmInstance().setPlayVuserid(playVuserid);
            CommonShellAPI.getmInstance().setPlayVusession(playVusession);
            CommonShellAPI.getmInstance().setPlayQQAppId(playQQAppId);
            CommonShellAPI.getmInstance().setPlayWXAppId(playWXAppId);
            // Session secrets are masked in the log
            TVCommonLog.i(TAG, "### play userinfo playKtLogin:" + playKtLogin + ", playOpenId:" + openId + ", playAccessToken:" + (TextUtils.isEmpty(accessToken) ? "" : "***") + ", playVuserid:" + playVuserid + ", playVusession:" + (TextUtils.isEmpty(playVusession) ? "" : "***") + ", playQQAppId:" + playQQAppId + ", playWXAppId:" + playWXAppId);
        }
    }

    /**
     * Acts only when CommonShellAPI reports def-pay support. It adds the same parameters to each
     * video info independently, so either one may be null.
     */
    public static void setDefPayParam(KTTV_PlayerVideoInfo kimPlayerVideoInfo, TVK_PlayerVideoInfo videoInfo) {
        if (CommonShellAPI.getmInstance().isSupportDefPay()) {
            if (kimPlayerVideoInfo != null) {
                kimPlayerVideoInfo.addExtraRequestParamsMap("defnpayver", "7");
                kimPlayerVideoInfo.addExtraRequestParamsMap("fhdswitch", "1");
                // For play type 1 the "defnpayver" key is added a second time, with "3" after "7",
                // along with "defauto" "0". The effect of the repeated key depends on
                // addExtraRequestParamsMap.
                if (1 == kimPlayerVideoInfo.getPlayType()) {
                    kimPlayerVideoInfo.addExtraRequestParamsMap("defnpayver", "3");
                    kimPlayerVideoInfo.addExtraRequestParamsMap("defauto", "0");
                }
            }
            if (videoInfo != null) {
                videoInfo.addExtraRequestParamsMap("defnpayver", "7");
                videoInfo.addExtraRequestParamsMap("fhdswitch", "1");
                if (1 == videoInfo.getPlayType()) {
                    videoInfo.addExtraRequestParamsMap("defnpayver", "3");
                    videoInfo.addExtraRequestParamsMap("defauto", "0");
                }
            }
        }
    }

    /**
     * Reads the "play_extend_param" setting as JSON and takes its "param_cfg" string, for example
     * {"param_cfg":"a=1|b=2"}. Each "key=value" pair is added to both video infos. A missing or
     * malformed setting, or one without "param_cfg", makes JSONObject or getString throw, and the
     * catch below logs it without adding anything.
     */
    public static void setPlayExtendParam(KTTV_PlayerVideoInfo kimPlayerVideoInfo, TVK_PlayerVideoInfo videoInfo) {
        String extendParam = CommonShellAPI.getStringForKey("play_extend_param", "");
        TVCommonLog.i(TAG, "### setPlayExtendParam: " + extendParam);
        try {
            String param_cfg = new JSONObject(extendParam).getString("param_cfg");
            if (!TextUtils.isEmpty(param_cfg)) {
                // With "|" present, each piece is handled as its own pair. Pieces that do not
                // split into two non-empty parts, such as "a=" or "a=b=c", are skipped while the
                // rest are still added.
                if (param_cfg.indexOf("|") != -1) {
                    TVCommonLog.i(TAG, "### setPlayExtendParam multi param.");
                    String[] cfgArray = param_cfg.split("\\|");
                    if (cfgArray != null && cfgArray.length > 0) {
                        for (String cfg : cfgArray) {
                            String[] paramArray = cfg.split("=");
                            if (!(paramArray == null || paramArray.length != 2 || TextUtils.isEmpty(paramArray[0]) || TextUtils.isEmpty(paramArray[1]))) {
                                TVCommonLog.i(TAG, "### setPlayExtendParam add : " + paramArray[0] + " = " + paramArray[1]);
                                if (kimPlayerVideoInfo != null) {
                                    kimPlayerVideoInfo.addExtraRequestParamsMap(paramArray[0], paramArray[1]);
                                }
                                if (videoInfo != null) {
                                    videoInfo.addExtraRequestParamsMap(paramArray[0], paramArray[1]);
                                }
                            }
                        }
                        // Both returns end the method, so the single-parameter branch below runs
                        // only when "param_cfg" has no "|".
                        return;
                    }
                    return;
                }
                TVCommonLog.i(TAG, "### setPlayExtendParam single param.");
                // The whole string is one pair, for example "hevclv=31". It is added only if it
                // splits into exactly two non-empty parts.
                String[] paramArray = param_cfg.split("=");
                if (!(paramArray == null || paramArray.length != 2 || TextUtils.isEmpty(paramArray[0]) || TextUtils.isEmpty(paramArray[1]))) {
                    TVCommonLog.i(TAG, "### setPlayExtendParam add : " + paramArray[0] + " = " + paramArray[1]);
                    if (kimPlayerVideoInfo != null) {
                        kimPlayerVideoInfo.addExtraRequestParamsMap(paramArray[0], paramArray[1]);
                    }
                    if (videoInfo != null) {
                        videoInfo.addExtraRequestParamsMap(paramArray[0], paramArray[1]);
                    }
                }
            }
        } catch (Exception e) {
            TVCommonLog.i(TAG, "### setPlayExtendParam Exception: " + e.toString());
        }
    }
}
