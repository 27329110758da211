/*
 * Provides a GET helper that returns a response body as a string and can send a cookie, a hostname
 * verifier that defers to the platform default, and a check for an active connected network.
 * connentUrl follows the same steps as TokenUtils.connentUrl, but also sends the cookie and sets a
 * read timeout as well as a connect timeout. isNetworkAvailable reads the connectivity service
 * through the SDK's application context.
 */
package com.tencent.ktsdk.vipcharge;

import shared.util.text.helper.LogHelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class VipChargeUtils {
    private static final String TAG = VipChargeUtils.class.getSimpleName();

    /**
     * 获取url 并返回字符串
     */
    public static String connentUrl(String url, String appCookie) {
        StringBuffer sb = new StringBuffer();
        try {
            URL realurl = new URL(url);
            if (realurl.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) realurl.openConnection();
                // Set on this connection only, so the default verifier used by other connections
                // is left unchanged.
                conn.setHostnameVerifier(DO_NOT_VERIFY);
                if (!TextUtils.isEmpty(appCookie)) {
                    conn.setRequestProperty("cookie",appCookie); //设置cookie
                }

                conn.setDoInput(true);
                conn.setConnectTimeout(10000);
                // Connecting and reading each time out after 10000 ms. A timeout lands in the
                // catch below and yields an empty string.
                conn.setReadTimeout(10000);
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
                if (!TextUtils.isEmpty(appCookie)) {
                    conn.setRequestProperty("cookie",appCookie);
                }

                conn.setDoInput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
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
        return sb.toString();
    }


    // https hostname check, delegated to the platform's default verifier
    public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        // Fetches the default verifier on every call, so a replacement default installed later is
        // picked up.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Returns true only when an active network exists, reports itself available and is in the
     * CONNECTED state. A missing connectivity service or no active network gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) TvTencentSdk.getmInstance().getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The null check comes first so the later calls never run on a missing NetworkInfo.
        if (network != null && network.isAvailable()
                && network.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }
}
