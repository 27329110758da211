// Stands in for the VIP SDK's helpers: the box's guid kept in preferences, the network state,
// the SDK's settings file (assets/vipsdk.properties, empty when absent) and a plain HTTP GET.
package com.tencent.ktcp.vipsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

class VipSdkUtil {
    private static final String PREFS = "tencent_vipsdk";

    static void saveGuid(Context context, String guid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("guid", guid).apply();
    }

    static String getGuid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("guid", "");
    }

    static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static Properties loadConfig(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("vipsdk.properties")) {
            properties.load(in);
        } catch (IOException e) {
            AppLog.info("VipSdkUtil", "no vipsdk.properties: " + e.getMessage());
        }
        return properties;
    }

    /** The body of a GET, or "" when the request fails. */
    static String fetchUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            AppLog.error("VipSdkUtil", "fetchUrl failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
