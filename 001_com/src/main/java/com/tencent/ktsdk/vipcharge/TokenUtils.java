/*
 * Performs two token checks over plain GET requests and keeps the last openid and access token in
 * static fields that the URL builders read. getTokenByHttpReqeust stores both values, builds a
 * refresh URL, fetches it with connentUrl and pulls data.access_token from the JSON reply. The
 * refresh URL combines the UrlConstants base with the SDK appid, guid, not_tx_tv flag and a Q-UA
 * string. isTokenExpired stores the token, queries a fixed endpoint and reports expiry when the
 * reply lacks "openid". Each public method writes the shared fields before building its URL, so
 * the two depend on not running at the same time.
 */
package com.tencent.ktsdk.vipcharge;

import shared.util.text.helper.LogHelper;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUtils {
    private static final String TAG = TokenUtils.class.getSimpleName() ;
    /**
     * Shared between the public entry points and the URL builders; it is written on each call
     * rather than passed as a parameter.
     */
    private static String access_token = "";
    private static String open_id = "";
    private static String NEW_TOKEN_URL = "https://graph.qq.com/oauth2.0/me?";

    /**
     * Returns the response body with line breaks removed, since readLine drops line terminators.
     * Any status other than 200, or any exception, gives an empty string, so a failure looks the
     * same as an empty reply. The https and http branches differ only in the connection type.
     */
    public static String connentUrl(String url) {
        StringBuffer sb = new StringBuffer();
        try {
            URL realurl = new URL(url);
            if (realurl.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) realurl.openConnection();
                conn.setDoInput(true);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("accept", "*/*");
                int resCode = conn.getResponseCode();
                conn.connect();
                if (resCode == 200) {
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String temp = null;
                    while ((temp = reader.readLine()) != null) {
                        sb.append(temp);
                    }
                    inputStream.close();
                    conn.disconnect();
                }
            } else {
                HttpURLConnection conn = (HttpURLConnection) realurl.openConnection();
                conn.setDoInput(true);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("accept", "*/*");
                int resCode = conn.getResponseCode();
                conn.connect();
                if (resCode == 200) {
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String temp = null;
                    while ((temp = reader.readLine()) != null) {
                        sb.append(temp);
                    }
                    inputStream.close();
                    conn.disconnect();
                }
            }
        } catch ( Exception e) {
            LogHelper.logError(e, LogHelper.newBuilder("Exception: "), TAG);
        }
        // the response may carry a token, so only its size is logged
        TVCommonLog.i(TAG, "TokenExpired result length: " + sb.length());
        return sb.toString();
    }

    /**
     * Example: for openId "A" and token "T", the URL is the refresh base followed by appid,
     * openid=A, access_token=T, guid, not_tx_tv and Q-UA. The reply then goes through
     * getTokenInfo, so any failure comes back as an empty string.
     */
    public static String getTokenByHttpReqeust(String openId, String token) {
        open_id = openId;
        access_token = token;
        String url = makeTokenRequestUrl();
        TVCommonLog.i(TAG, "token_url: " + UrlConstants.getTokenURL());
        String result = connentUrl(url);
        return getTokenInfo(result);
    }

    /**
     * The parameter holds the response body, expected in the form
     * {"result":{"ret":0},"data":{"access_token":"..."}}. A nonzero ret, a missing key or
     * unparsable text all leave the returned token empty instead of throwing.
     */
    private static String getTokenInfo(String url) {
        String token = new String();
        try {
            TVCommonLog.i(TAG, "getTokenInfo length: " + (url == null ? 0 : url.length()));
            JSONObject jsonObject = new JSONObject(url);
            int ret;
            ret = jsonObject.getJSONObject("result").getInt("ret");
            if (ret == 0) {
                TVCommonLog.i(TAG, "parse url success");
                token = jsonObject.getJSONObject("data").getString("access_token");
            } else {
                TVCommonLog.i(TAG, "parse url fail: " + ret);
            }
        } catch (JSONException e) {
            TVCommonLog.i(TAG, "JSONException: " + e.getMessage());
        } catch ( Exception e) {
            TVCommonLog.i(TAG, "Exception: " + e.getMessage());
        }
        return token;
    }

    private static boolean parseNewTokenInfo(String result) {
        // Any reply without the substring "openid" counts as expired, including the empty string
        // from a failed request; a reply that contains it counts as valid.
        if (result.indexOf("openid") < 0) {
            return true;
        }
        return false;
    }

    /**
     * connent url to get new token
     * @param token, access_token
     * @return, true: expired, false: is not expired
     */
    public static boolean isTokenExpired(String token) {
        // The token reaches the URL only through the shared field, so it must be stored before
        // makeNewTokenUrl runs.
        access_token = token;
        String url = makeNewTokenUrl();
        String result = connentUrl(url);
        return parseNewTokenInfo(result);
    }

    private static String makeNewTokenUrl() {
        StringBuilder url = new StringBuilder(NEW_TOKEN_URL);
        url.append("access_token=").append(access_token);
        return url.toString();
    }

    private static String makeTokenRequestUrl() {
        StringBuilder url = new StringBuilder(UrlConstants.getTokenURL());
        url.append("appid=").append(TvTencentSdk.getmInstance().getAppid());
        url.append("&openid=").append(open_id);
        url.append("&access_token=").append(access_token);
        url.append("&guid=").append(TvTencentSdk.getmInstance().getGuid());
        // Sends whatever UrlConstants holds at call time, which is "0" unless setIsTxTV has
        // changed it.
        url.append("&not_tx_tv=").append(UrlConstants.getIsTxTV());
        // None of the appended values are URL-encoded here; they go into the query exactly as
        // given.
        String qua = MtaSdkUtils.genSelfMtaQUA(TvTencentSdk.getmInstance().getContext(), true, "");
        url.append("&Q-UA=").append(qua);

        return url.toString();
    }
}
