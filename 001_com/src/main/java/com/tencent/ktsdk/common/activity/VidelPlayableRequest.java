/*
 * Checks a title's VIP information, or whether a user may play it, by validating arguments on the
 * calling thread and then sending an HTTPS GET on the SDK's shared executor. Each public query
 * reports bad input at once through OnQueryFailed with a numeric code and returns without touching
 * the network. A request that passes builds its query string from the configured host, the access
 * token, content identifiers from the extra map and the platform id, then hands it to connentUrl,
 * which returns the response body as one string. That body is parsed as JSON: a result.ret of 0
 * sends the data object's text to OnQuerySuccess, and any other value sends code 107 to
 * OnQueryFailed. Callbacks after validation run on the executor thread, not the caller's.
 */
package com.tencent.ktsdk.common.activity;


import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.ShellListenerUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影片 VIP 信息及可播放信息查询接口
 */
public class VidelPlayableRequest {
    private static String TAG = "VidelPlayableRequest";
    /**
     * 查询影片 VIP 信息接口
     *
     * @param context        上下文
     * @param accessToken    用户登录票据
     * @param vodType        所需判断的内容类型，取值 0 或 1
     * @param extraParamMap  额外参数，若vodType为0,extraParamMap必须包含cid或者vid之一；若vodType为1,extraParamMap则必须包含pid
     * @param queryListener  回调
     */
    public static void QueryCidVipInfo(final Context context, final String accessToken, final int vodType,
                                       final HashMap<String, String> extraParamMap, final ShellListenerUtils.OnQueryInfoListener queryListener) {
        ConnectivityManager cm;
        NetworkInfo netInfo;
        // The network check comes first, so with no active or available network, code 102 is
        // reported even when other arguments are also invalid.
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isAvailable()) {
            if (null != queryListener) {
                queryListener.OnQueryFailed(102, "network isn't available.");
            }
            return;
        }
        // vodType 0 identifies content by cid or vid and 1 by pid; any other value stops here with
        // code 103.
        if (vodType < 0 || vodType > 1) {
            TVCommonLog.e(TAG, "[QueryCidVipInfo] vodType isn't available.");
            if(null != queryListener){
                queryListener.OnQueryFailed(103,"vodType isn't available, vodType: " + vodType );
                return;
            }
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so either one yields code 104.
        if (TextUtils.isEmpty(accessToken)) {
            TVCommonLog.e(TAG, "[QueryCidVipInfo] accessToken is null");
            if (null != queryListener) {
                queryListener.OnQueryFailed(104, "accessToken is empty, accessToken: " + accessToken);
                return;
            }
            return;
        }
        // A null or empty map is rejected with code 105 before the key checks below, which call
        // containsKey on it.
        if(extraParamMap == null || extraParamMap.size() < 1){
            TVCommonLog.e(TAG, "[QueryCidVipInfo] extraParamMap is empty.");
            if(null != queryListener){
                queryListener.OnQueryFailed(105, "extraParamMap is empty, extraParamMap" );
                return;
            }
            return;
        }
        // For vodType 0 either cid or vid is enough, and if both are present both are sent; for
        // vodType 1 only pid is required. A missing key gives code 106 in this method.
        if((vodType ==0 && !extraParamMap.containsKey("cid") && !extraParamMap.containsKey("vid"))
                || (vodType ==1 && !extraParamMap.containsKey("pid"))){
            TVCommonLog.e(TAG, "[QueryCidVipInfo] extraParamMap don't contain key parameter.");
            if(null != queryListener){
                queryListener.OnQueryFailed(106, "extraParamMap don't contain key parameter." );
                return;
            }
            return;
        }
        // The remaining work runs on the SDK's common executor, so this method returns before any
        // callback; the Runnable uses the same map object the caller passed, not a copy.
        TvTencentSdk.getmInstance()
                .getCommonExecutorService()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // url holds only the host, the path and the fixed version and format
                        // parameters, so the log line below prints this base without the token or
                        // identifiers.
                        StringBuilder url = new StringBuilder("https://").append(ConfigDataMng.getInstance().getHost())
                                .append("/i-tvbin/open/cid_vip?version=1&format=json");
                        StringBuilder requestUrl = new StringBuilder(url.toString());
                        String encoded = "";
                        try {
                            // Only the access token is URL-encoded, so "a b+c" becomes "a+b%2Bc";
                            // map values and the platform id are appended as given. If encoding
                            // fails, access_token is sent empty.
                            encoded = URLEncoder.encode(accessToken,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            encoded = "";
                            TVCommonLog.e(TAG, "UnsupportedEncodingException, ex: " + e.toString());
                        }
                        requestUrl.append("&access_token=" + encoded);
                        requestUrl.append("&vod_type=" + vodType);
                        // Example: vodType 0 with {cid=c1, vid=v1} appends
                        // &vod_type=0&cid=c1&vid=v1, while vodType 1 ignores cid and vid and
                        // appends only &pid=...
                        if (vodType == 0) {
                            if (extraParamMap.containsKey("cid")) {
                                requestUrl.append("&cid=" + extraParamMap.get("cid"));
                            }
                            if (extraParamMap.containsKey("vid")) {
                                requestUrl.append("&vid=" + extraParamMap.get("vid"));
                            }
                        } else {
                            if (extraParamMap.containsKey("pid")) {
                                requestUrl.append("&pid=" + extraParamMap.get("pid"));
                            }
                        }

                        requestUrl.append("&vendor_platform=" + CommonShellAPI.getmInstance().getPlatformId());
                        // connentUrl blocks until the body is read and returns an empty string on
                        // a non-200 status or on any exception.
                        String ret = connentUrl(requestUrl.toString());

                        TVCommonLog.i(TAG, "[QueryCidVipInfo] requestUrl: " + url);
                        TVCommonLog.i(TAG, "[QueryCidVipInfo] ret: " + ret);
                        try {
                            // An empty or non-JSON body makes this constructor throw
                            // JSONException, which the catch below only logs, so the listener gets
                            // no callback in that case.
                            JSONObject jsonObject = new JSONObject(ret);
                            JSONObject retObj = jsonObject.getJSONObject("result");
                            // getJSONObject above throws if result is absent; a result without ret
                            // counts as success, because optInt defaults to 0.
                            int retCode = retObj.optInt("ret", 0);
                            if (retCode == 0) {
                                // 成功获取数据
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                TVCommonLog.i(TAG, "[QueryCidVipInfo] data: " + dataObj);
                                if (null != dataObj) {
                                    if (null != queryListener) {
                                        queryListener.OnQuerySuccess(dataObj.toString());
                                        return;
                                    }
                                }
                            } else {
                                // 失败
                                String msg = retObj.optString("msg");
                                // When msg is missing or empty, the whole result object's text is
                                // used, so the failure message still carries the server's detail.
                                if (TextUtils.isEmpty(msg)) {
                                    msg = retObj.toString();
                                }
                                if (null != queryListener) {
                                    queryListener.OnQueryFailed(107, "get cid vip info failed. msg: " + msg);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            TVCommonLog.e(TAG, "[QueryCidVipInfo] Exception: " + e);
                        }
                    }
                });
    }

    /**
     * 查询影片可播放信息接口
     *
     * @param context        上下文
     * @param accessToken    用户登录票据
     * @param vodType        所需判断的内容类型，取值 0 或 1
     * @param userType       0 表示 vuserid，1 表示openid，随后根据userType值传入不同的参数
     * @param extraParamMap  额外参数，若vodType为0,extraParamMap必须包含cid或者vid之一；若vodType为1,extraParamMap则必须包含pid. userType为0，extraParamMap必须包含vuid
     *                       userType为1,extraParamMap必须包含open_accesstoken和open_openid
     * @param queryListener  回调
     */
    public static void QueryPlayableInfo(final Context context, final String accessToken, final int vodType, final int userType,
                                         final HashMap<String, String> extraParamMap, final ShellListenerUtils.OnQueryInfoListener queryListener){
        ConnectivityManager cm;
        NetworkInfo netInfo;
        // Validation follows the order of QueryCidVipInfo with a userType check added, but the
        // codes differ: 101 for a bad userType, 107 for a missing cid/vid/pid and 106 for missing
        // user keys.
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isAvailable()) {
            if (null != queryListener) {
                queryListener.OnQueryFailed(102, "network isn't available.");
            }
            return;
        }
        if (vodType < 0 || vodType > 1) {
            TVCommonLog.e(TAG, "[QueryPlayableInfo] vodType isn't available.");
            if(null != queryListener){
                queryListener.OnQueryFailed(103,"vodType isn't available, vodType: " + vodType );
            }
            return;
        }
        // userType 0 identifies the user by vuid, and 1 by the pair open_accesstoken and
        // open_openid.
        if (userType < 0 || userType > 1) {
            TVCommonLog.e(TAG, "[QueryPlayableInfo] userType isn't available.");
            if (null != queryListener) {
                queryListener.OnQueryFailed(101, "userType isn't available, userType: " + userType);
            }
            return;
        }
        if (TextUtils.isEmpty(accessToken)) {
            TVCommonLog.e(TAG, "[QueryPlayableInfo] accessToken is null");
            if (null != queryListener) {
                queryListener.OnQueryFailed(104, "accessToken is empty, accessToken: " + accessToken);
            }
            return;
        }
        if(extraParamMap == null || extraParamMap.size() < 1){
            TVCommonLog.e(TAG, "[QueryPlayableInfo] extraParamMap is empty.");
            if(null != queryListener){
                queryListener.OnQueryFailed(105, "extraParamMap is empty, extraParamMap" );
            }
            return;
        }
        if((vodType ==0 && !extraParamMap.containsKey("cid") && !extraParamMap.containsKey("vid"))
            || (vodType ==1 && !extraParamMap.containsKey("pid"))){
            TVCommonLog.e(TAG, "[QueryPlayableInfo] extraParamMap don't contain key parameter.");
            if(null != queryListener){
                queryListener.OnQueryFailed(107, "extraParamMap don't contain key parameter." );
            }
            return;
        }
        // For userType 1 both open keys must be present; if either is missing the request stops
        // with code 106. Keys for the other user type are not required and are not sent.
        if ((userType == 0 && !extraParamMap.containsKey("vuid"))
                || (userType == 1 && (!extraParamMap.containsKey("open_accesstoken") || !extraParamMap.containsKey("open_openid")))) {
            TVCommonLog.e(TAG, "[QueryPlayableInfo] extraParamMap don't contain key parameter.");
            if (null != queryListener) {
                queryListener.OnQueryFailed(106, "extraParamMap don't contain key parameter.");
            }
            return;
        }
        TvTencentSdk.getmInstance()
                .getCommonExecutorService()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder url = new StringBuilder("https://").append(ConfigDataMng.getInstance().getHost())
                                .append("/i-tvbin/open/playable?version=1&format=json");
                        StringBuilder requestUrl = new StringBuilder(url.toString());
                        String encoded = "";
                        try {
                            encoded = URLEncoder.encode(accessToken,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            encoded = "";
                            TVCommonLog.e(TAG, "UnsupportedEncodingException, ex: " + e.toString());
                        }
                        requestUrl.append("&access_token=" + encoded);
                        requestUrl.append("&vod_type=" + vodType);
                        if (vodType == 0) {
                            if (extraParamMap.containsKey("cid")) {
                                requestUrl.append("&cid=" + extraParamMap.get("cid"));
                            }
                            if (extraParamMap.containsKey("vid")) {
                                requestUrl.append("&vid=" + extraParamMap.get("vid"));
                            }
                        } else {
                            if (extraParamMap.containsKey("pid")) {
                                requestUrl.append("&pid=" + extraParamMap.get("pid"));
                            }
                        }
                        // pay_level is fixed at 2 for every playable query.
                        requestUrl.append("&pay_level=2");
                        // Example: userType 0 with vuid=u1 appends &user_type=0&vuid=u1; userType
                        // 1 appends &user_type=1&open_appid=<SDK app id> followed by the two open
                        // values.
                        requestUrl.append("&user_type=" + userType);
                        if (userType == 0) {
                            if (extraParamMap.containsKey("vuid")) {
                                requestUrl.append("&vuid=" + extraParamMap.get("vuid"));
                            }
                        } else {
                            // open_appid comes from the SDK instance, not from the map; the
                            // caller's open_accesstoken and open_openid are appended without URL
                            // encoding.
                            requestUrl.append("&open_appid=" + TvTencentSdk.getmInstance().getAppid());
                            if (extraParamMap.containsKey("open_accesstoken")) {
                                requestUrl.append("&open_accesstoken=" + extraParamMap.get("open_accesstoken"));
                            }
                            if (extraParamMap.containsKey("open_openid")) {
                                requestUrl.append("&open_openid=" + extraParamMap.get("open_openid"));
                            }
                        }

                        requestUrl.append("&vendor_platform=" + CommonShellAPI.getmInstance().getPlatformId());
                        String ret = connentUrl(requestUrl.toString());

                        TVCommonLog.i(TAG, "[QueryPlayableInfo] requestUrl: " + url);

                        TVCommonLog.i(TAG, "[QueryPlayableInfo] ret: " + ret);
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            JSONObject retObj = jsonObject.optJSONObject("result");
                            // As in QueryCidVipInfo, a missing ret defaults to 0 and is treated as
                            // success.
                            int retCode = retObj.optInt("ret", 0);
                            if (retCode == 0) {
                                // 成功获取数据
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                TVCommonLog.i(TAG, "[QueryPlayableInfo] data: " + dataObj);
                                if (null != dataObj) {
                                    if (null != queryListener) {
                                        queryListener.OnQuerySuccess(dataObj.toString());
                                    }
                                }
                            } else {
                                // 失败
                                String msg = retObj.optString("msg");
                                if (TextUtils.isEmpty(msg)) {
                                    msg = retObj.toString();
                                }
                                if (null != queryListener) {
                                    // This server-side failure shares code 107 with the missing
                                    // content-key check above; only the message text tells them
                                    // apart.
                                    queryListener.OnQueryFailed(107, "get query playable info failed. msg: " + msg);
                                }
                            }
                        } catch (JSONException e) {
                            TVCommonLog.e(TAG, "[QueryPlayableInfo] Exception: " + e);
                        }
                    }
                });
    }

    /**
     * Performs a blocking GET and returns the body lines joined without their line breaks. It
     * returns an empty string when the status is not 200 or when any exception is thrown, and both
     * callers parse the result as JSON.
     */
    private static String connentUrl(String url){
        StringBuffer resultBuffer = new StringBuffer();
        try{
            URL realUrl = new URL(url);
            HttpURLConnection urlConnection;
            // Both branches open the same connection and differ only in the
            // cast. URLs built in this class always use https.
            if (realUrl.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                urlConnection = (HttpsURLConnection) realUrl.openConnection();
            } else {
                urlConnection = (HttpURLConnection) realUrl.openConnection();
            }
            urlConnection.setDoInput(true);
            // Only a 10-second connect timeout is set; no read timeout is set here.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("accept", "*/*");
            // getResponseCode sends the request and waits for the status, so the connection is
            // already open and the following connect call has no further effect.
            int code = urlConnection.getResponseCode();
            urlConnection.connect();
            // Only status 200 reads the body; any other status leaves resultBuffer empty, and the
            // empty string is returned.
            if (code == 200) {
                InputStream is = urlConnection.getInputStream();
                // The body is decoded as UTF-8, and readLine strips line terminators, so a body
                // spread over several lines reaches the JSON parser as a single line.
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    resultBuffer.append(line);
                }
                is.close();
                urlConnection.disconnect();
            }
        }catch (Exception e){
            TVCommonLog.e(TAG, "Exception: " + e);
        }
        // Returns whatever was appended before any exception, so a read that fails midway can
        // yield a partial body.
        return resultBuffer.toString();
    }
}
