package com.alvilin.remote.util;

import android.content.Context;
import android.util.Log;

import com.alvilin.livevideo.ServerUrls;
import com.alvilin.tv.channel.util.FileUtils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Custom channels kept on the server for this box ("remote custom"): the box gets a client id,
 * uploads the channels it imported from files, and, once the server holds a list for it, takes its
 * custom channels from there. Written from its callers.
 */
public final class RemoteUtils {

    private static final String TAG = "RemoteUtils";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_REMOTE_CUSTOM = "remote_custom";

    private RemoteUtils() {
    }

    public static String getClientId(Context context) {
        return FileUtils.getString(context, KEY_CLIENT_ID);
    }

    /** Asks the server for a client id and keeps it. */
    public static void fetchClientId(Context context) {
        try {
            String answer = request(ServerUrls.CUSTOM_CHANNEL_URL + "/client", "POST", null);
            String id = answer == null ? "" : new JSONObject(answer).optString("client_id");
            if (!FileUtils.isEmpty(id)) {
                FileUtils.putString(context, KEY_CLIENT_ID, id);
            }
        } catch (Exception e) {
            Log.w(TAG, "fetch client id failed: " + e);
        }
    }

    public static void uploadCustomChannels(Context context, String json) {
        request(getCustomChannelUrl(context), "POST", json);
    }

    /** Custom channels can come from the server once this box has a client id. */
    public static boolean isCustomChannelEnabled(Context context) {
        return !FileUtils.isEmpty(getClientId(context));
    }

    public static String getCustomChannelUrl(Context context) {
        return ServerUrls.CUSTOM_CHANNEL_URL + "?client_id=" + URLEncoder.encode(getClientId(context));
    }

    /** Whether the custom channels come from the server (as last found). */
    public static boolean isRemoteCustomEnabled(Context context) {
        return "1".equals(FileUtils.getString(context, KEY_REMOTE_CUSTOM));
    }

    public static boolean isLocalCustom(Context context) {
        return !isRemoteCustomEnabled(context);
    }

    /** Asks the server whether it holds custom channels for this box, and keeps the answer. */
    public static boolean checkRemoteCustom(Context context) {
        if (!isCustomChannelEnabled(context)) {
            return false;
        }
        String answer = request(ServerUrls.CUSTOM_CHANNEL_URL + "/state?client_id="
                + URLEncoder.encode(getClientId(context)), "GET", null);
        if (answer == null) {
            return isRemoteCustomEnabled(context);
        }
        boolean remote = false;
        try {
            remote = new JSONObject(answer).optBoolean("remote");
        } catch (Exception e) {
            Log.w(TAG, "bad custom state: " + answer);
        }
        FileUtils.putString(context, KEY_REMOTE_CUSTOM, remote ? "1" : "");
        return remote;
    }

    /** The server no longer holds custom channels: they come from files again. */
    public static void resetCustomChannelState(Context context) {
        FileUtils.putString(context, KEY_REMOTE_CUSTOM, "");
    }

    /** The answer's body, or null when the request failed. */
    private static String request(String url, String method, String body) {
        HttpURLConnection connection = null;
        try {
            connection = FileUtils.connect(url);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return FileUtils.readString(connection.getInputStream());
        } catch (Exception e) {
            Log.w(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
