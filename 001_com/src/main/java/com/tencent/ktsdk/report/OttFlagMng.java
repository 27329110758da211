/*
 * Fetches an integer flag and its lifetime from a remote endpoint in the background, then hands
 * them to KtcpMtaSdk and GuidDataMng. getOttFlag builds the URL through makeRequestUrl, which may
 * swap in a configured host, and then runs up to three GET attempts on the SDK's shared executor.
 * Each raw body goes through parseOttFlagResult, which updates the ottFlag and expire fields only
 * on a successful, positive response. The task writes these instance fields and reads them right
 * after its loop; isFetchingOttFlag makes a call return early while a fetch is marked as running.
 */
package com.tencent.ktsdk.report;


import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class OttFlagMng {
    private static final String TAG = "OttFlagMng";
    /**
     * Base endpoint; each URL build replaces it when ConfigDataMng supplies a non-empty host, and
     * only the host part changes.
     */
    private String OTT_FLAG_URL = "http://tv.video.qq.com/i-tvbin/singlepay/get_ott_flag";
    private boolean isFetchingOttFlag = false;

    private static final int FLAG_REQUEST_MAX_COUNT = 3;
    private int DEFAULT_EXPIRE_TIME =  2 * 60 * 60; // 秒，默认2小时失效
    /**
     * Lifetime in seconds sent with a successful flag; parseOttFlagResult keeps it between 600 and
     * 86400 and otherwise resets it to the 7200 default.
     */
    private int expire = DEFAULT_EXPIRE_TIME;

    public static final int PAY_LEVEL = 2;
    public static final int DEFAULT_OTT_FLAG = 1; // 默认值
    private int ottFlag = DEFAULT_OTT_FLAG;

    /**
     * Returns the whole body with line breaks removed, or an empty string when the status is not
     * 200 or any exception occurs.
     */
    private String connentUrl(String req) {
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(req);
            HttpURLConnection connection = (HttpURLConnection)  url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("accept", "*/*");
           if(connection.getResponseCode() == 200){
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = null;
                while((line = reader.readLine() ) != null){
                    sb.append(line);
                }
                inputStream.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e);
        }
        return sb.toString();
    }

    private void getOttFlagUrl(){
        try{
            String host = ConfigDataMng.getInstance().getHost();
            if(!TextUtils.isEmpty(host)){
                OTT_FLAG_URL = "http://" + host + "/i-tvbin/singlepay/get_ott_flag";
            }
        }catch (NoClassDefFoundError ex){
            TVCommonLog.e(TAG, "getOttFlagUrl, ex: " + ex.toString());
        }
    }

    private String makeRequestUrl(Context context) {
        getOttFlagUrl();
        String QUA = MtaSdkUtils.genSelfMtaQUA(context, true, "");
        String openId = TvTencentSdk.getmInstance().getOpenId();
        String accessToken = TvTencentSdk.getmInstance().getAccessToken();
        // Null or empty values become "" so the query never carries the text "null".
        openId = TextUtils.isEmpty(openId) ? "" : openId;
        accessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
        StringBuilder sb = new StringBuilder(OTT_FLAG_URL);
        sb.append("?guid=" + GuidDataMng.getBoxGuid());
        sb.append("&Q-UA=" + QUA);
        sb.append("&openid=" + openId);
        sb.append("&accesstoken=" + accessToken);
        sb.append("&reqcmd=" + PAY_LEVEL);
        String requestUrl = sb.toString();
        // Only the debug log masks the token; the returned URL keeps the real value.
        String logUrl = TextUtils.isEmpty(accessToken) ? requestUrl
                : requestUrl.replace("&accesstoken=" + accessToken, "&accesstoken=***");
        TVCommonLog.d(TAG,"### get_ott_flag makeurl: " + logUrl);
        return requestUrl;
    }

    private boolean parseOttFlagResult(String jsonResult) {
        boolean ret = false;
        try {
            TVCommonLog.d(TAG, "parseResult: " + jsonResult);
            // An empty body from connentUrl throws here and ends in the catch, so the result is
            // false.
            JSONObject jsonObect = new JSONObject(jsonResult);
            JSONObject resultData = jsonObect.getJSONObject("result");
            if(resultData.getInt("ret")== 0 ){
                JSONObject jsonData =  jsonObect.getJSONObject("data");
                // optInt yields 0 for a missing key, so a response without ott_flag fails the
                // flag>0 check and leaves both fields untouched.
                int flag = jsonData.optInt("ott_flag");
                int expireTime = jsonData.optInt("expire");
                TVCommonLog.d(TAG, "parse ott_flag: " + ottFlag + ", expire: " + expire);
                if(flag>0){
                    ret = true;
                    ottFlag = flag;
                    //如果时间过短或者过长，设置为默认
                    if(expireTime<600 || expireTime>24*60*60){
                        expire = DEFAULT_EXPIRE_TIME;
                    }else{
                        expire = expireTime;
                    }
                }
            }
        } catch (Exception e) {
            TVCommonLog.d(TAG, "Exception: " + e.getMessage());
        }
        return ret;
    }


    public void getOttFlag(Context context){
        if(context == null){
            TVCommonLog.e(TAG, "context is null.");
            return;
        }
        // The URL is built before the busy check, so the host and account values are read on every
        // call.
        final String requestUrl = makeRequestUrl(context);

        if (isFetchingOttFlag ) {
            return;
        }

        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                int requestCount = 0;
                isFetchingOttFlag = true;
                //3次后还是失败，10分钟后再重新拉取
                boolean result;
                // Stops at the first success; the 200 ms pause follows every attempt, including
                // the last.
                do{
                    requestCount++;
                    result = parseOttFlagResult(connentUrl(requestUrl));
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        TVCommonLog.e(TAG, "InterruptedException: " + e.toString());
                    }
                }while (!result && requestCount < FLAG_REQUEST_MAX_COUNT);
                if(result){
                    KtcpMtaSdk.setOttFlag(ottFlag);
                    if(GuidDataMng.getInstance() != null){
                        GuidDataMng.getInstance().fetchOttFlag(ottFlag,expire);
                    }
                }else{
                    if(GuidDataMng.getInstance() != null){
                        GuidDataMng.getInstance().fetchOttFlag(ottFlag,10 * 60);
                    }
                }
                isFetchingOttFlag = false;
            }
        });
    }
}
