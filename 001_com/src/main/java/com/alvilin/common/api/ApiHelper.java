package com.alvilin.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;

import org.json.JSONObject;

/**
 * The account pairing of the older home (bind account screen): the box registers for a token,
 * asks a pin code ("code,seconds to live") that the user enters on the pairing site, and reads
 * whether the token is bound to a forum account, which it can unbind again. The last bind state,
 * the forum id and the token are kept; the forum user's id goes to Settings.System "usrID", where
 * the account status reads it for the photo. Each call blocks: callers run them off the main thread.
 */
public final class ApiHelper {
    private static final String PREFS = "bind_account";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_BOUND = "bound";
    private static final String KEY_FORUM_ID = "forum_id";

    private ApiHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    /** The server's answer for the URL parameter, with the device's token; "" on failure. */
    private static String fetch(Context context, String urlName) {
        String url = UrlParamsModel.getHttpUrl(urlName, "token=" + Uri.encode(String.valueOf(getToken(context))));
        return StringUtil.isEmpty(url) ? "" : HttpStringApi.fetchText(url);
    }

    /** Registers the box for a token, kept for the calls after. */
    public static void register(Context context) {
        String url = UrlParamsModel.getHttpUrl("bind_register", "deviceId=" + Uri.encode(AccountApi.getDeviceId(context)));
        try {
            String token = new JSONObject(HttpStringApi.fetchText(url)).optString("token");
            if (!StringUtil.isEmpty(token)) {
                prefs(context).edit().putString(KEY_TOKEN, token).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** "code,seconds to live", or "" when the server gives none. */
    public static String getPinCode(Context context) {
        return fetch(context, "bind_pincode").trim();
    }

    public static boolean hasCachedBindStatus(Context context) {
        return prefs(context).contains(KEY_BOUND);
    }

    public static boolean isCachedUnbound(Context context) {
        return !prefs(context).getBoolean(KEY_BOUND, false);
    }

    /** Asks the server whether the token is bound and keeps the answer; keeps the last one on failure. */
    public static void refreshBindStatus(Context context) {
        try {
            JSONObject status = new JSONObject(fetch(context, "bind_status"));
            boolean bound = status.optBoolean("bound");
            prefs(context).edit().putBoolean(KEY_BOUND, bound)
                    .putString(KEY_FORUM_ID, bound ? status.optString("forumId") : null).apply();
            Settings.System.putString(context.getContentResolver(), "usrID", bound ? status.optString("userId") : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAccountBound(Context context) {
        return prefs(context).getBoolean(KEY_BOUND, false);
    }

    public static boolean checkBindStatus(Context context) {
        refreshBindStatus(context);
        return isAccountBound(context);
    }

    public static String getForumId(Context context) {
        return prefs(context).getString(KEY_FORUM_ID, "");
    }

    /** Unbinds the token's account; true once the server has done so. */
    public static boolean unbindAccount(Context context) {
        try {
            if (new JSONObject(fetch(context, "bind_unbind")).optInt("code", -1) == 0) {
                prefs(context).edit().putBoolean(KEY_BOUND, false).remove(KEY_FORUM_ID).apply();
                Settings.System.putString(context.getContentResolver(), "usrID", null);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
