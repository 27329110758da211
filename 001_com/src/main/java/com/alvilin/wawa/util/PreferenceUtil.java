package com.alvilin.wawa.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The wawa player's stored values (user, token), in the preferences file "wawa". */
public class PreferenceUtil {
    private static PreferenceUtil sInstance;
    private final SharedPreferences mPrefs;

    private PreferenceUtil(Context context) {
        mPrefs = context.getSharedPreferences("wawa", Context.MODE_PRIVATE);
    }

    static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceUtil(context.getApplicationContext());
        }
    }

    public static PreferenceUtil getInstance() {
        return sInstance;
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return mPrefs.getString(key, null);
    }
}
