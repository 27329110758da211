package com.alvilin.wawa.util;

/** The wawa player's session: token and user id, kept in PreferenceUtil under the keys MainActivity writes. */
public class AccountUtil {
    private static final String KEY_TOKEN = "PREFERENCE_KEY_TOKEN";
    private static final String KEY_USER_ID = "PREFERENCE_KEY_USER_ID";

    public static String getToken() {
        return PreferenceUtil.getInstance().getString(KEY_TOKEN);
    }

    public static void setToken(String token) {
        PreferenceUtil.getInstance().putString(KEY_TOKEN, token);
    }

    public static String getUserId() {
        return PreferenceUtil.getInstance().getString(KEY_USER_ID);
    }

    public static void setUserId(String userId) {
        PreferenceUtil.getInstance().putString(KEY_USER_ID, userId);
    }
}
