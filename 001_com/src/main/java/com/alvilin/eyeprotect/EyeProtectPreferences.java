/*
 * Wraps one SharedPreferences file in a process-wide singleton that stores the eye-protection
 * state. init must run first with a context and file name. Until then preferences is null, so
 * every put does nothing and every get returns its default, because the NullPointerException is
 * caught. Writes use commit, which finishes writing before it returns.
 */
package com.alvilin.eyeprotect;

import android.content.Context;
import android.content.SharedPreferences;

public final class EyeProtectPreferences {

    private SharedPreferences preferences;

    private EyeProtectPreferences() {
    }

    public static EyeProtectPreferences getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so the instance is
         * created lazily and exactly once, and JVM class initialization makes this thread-safe.
         */
        static final EyeProtectPreferences instance = new EyeProtectPreferences();
    }

    public void init(Context context, String perferencesName) {
        // MODE_MULTI_PROCESS asks Android to reload the file when another process has changed it.
        // Calling init again switches to the newly named file.
        preferences = context.getSharedPreferences(perferencesName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public void putBoolean(String key, boolean value) {
        try {
            preferences.edit().putBoolean(key, value).commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void putInt(String key, int value) {
        try {
            preferences.edit().putInt(key, value).commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void putLong(String key, long value) {
        try {
            preferences.edit().putLong(key, value).commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean getBoolean(String key, Boolean defValue) {
        boolean value = defValue;
        try {
            value = preferences.getBoolean(key, defValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public int getInt(String key) {
        // Unlike the other getters, the default is fixed at 1, which EyeProtectState reads as the
        // watching state.
        final int defValue = 1;
        int value = defValue;
        try {
            value = preferences.getInt(key, defValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public long getLong(String key, long defValue) {
        long value = defValue;
        try {
            value = preferences.getLong(key, defValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
}
