/*
 * Stores values in an Android SharedPreferences file whose name each instance holds. Objects are
 * turned into JSON with Gson and kept as strings, while primitives and strings go straight through
 * the typed getters and setters. The preferences are looked up through the application context on
 * every call, so an instance keeps only the file name, and getDefaultInstance hands out one shared
 * instance on the default name. Each method catches Throwable and prints it, so a failed read
 * falls back to null or the given default and a failed write changes nothing. Read a key with the
 * type it was written with: a JSON string read through readInt throws ClassCastException inside
 * the try and yields the default.
 */
package com.alvilin.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.alvilin.base.setting.ApplicationInfo;

import java.lang.reflect.Type;

/**
 * Silences the lint warning about edit() calls; every editor opened in this class is finished with
 * apply().
 */
@SuppressLint("CommitPrefEdits")
public class SerializeUtils {
    /**
     * File name used by the shared instance from getDefaultInstance.
     */
    private static final String DEFAULT_SP_NAME = "objects";
    /**
     * Name of the SharedPreferences file; instances built with the same name read and write the
     * same store.
     */
    private String mSpName;

    /**
     * Created on the first getDefaultInstance call and reused after that.
     */
    private static SerializeUtils sInstance;

    /**
     * Preference keys used with this store.
     */
    public static class SerializeNames {
        public static final String SPLASH = "splash";
        public static final String SPLASH_LAST_MODIFY = "splash_last_modify";
    }

    /**
     * Only records the name; no file is opened until the first read or write.
     */
    public SerializeUtils(String name) {
        mSpName = name;
    }

    public static SerializeUtils getDefaultInstance() {
        if (sInstance == null) {
            sInstance = new SerializeUtils(DEFAULT_SP_NAME);
        }
        return sInstance;
    }

    /**
     * Resolved on each call rather than cached, so ApplicationInfo.getContext() must already
     * return a context before any read or write; MODE_MULTI_PROCESS makes Android reload the file
     * when another process has changed it.
     */
    private SharedPreferences getSharedPreferences() {
        return ApplicationInfo.getContext().getSharedPreferences(mSpName, Context.MODE_MULTI_PROCESS);
    }

    /**
     * A missing key, a blank string or a Gson failure gives null; the inner try lets a preferences
     * failure leave json null so it falls through to the same null result.
     */
    public <T> T read(String key, Class<T> clz) {
        try {
            String json = null;
            try {
                json = getSharedPreferences().getString(key, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtil.isNotBlank(json)) {
                return new Gson().fromJson(json, clz);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as the Class overload, but a Type can describe generic targets such as a list of
     * some class, for example one taken from a Gson TypeToken's getType().
     */
    public <T> T read(String key, Type t) {
        try {
            String json = null;
            try {
                json = getSharedPreferences().getString(key, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtil.isNotBlank(json)) {
                return new Gson().fromJson(json, t);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives defValue when the key is absent, and through the catch when the key holds another
     * type.
     */
    public boolean readBoolean(String key, Boolean defValue) {
        try {
            return getSharedPreferences().getBoolean(key, defValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public float readFloat(String key, float defValue) {
        try {
            return getSharedPreferences().getFloat(key, defValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public int readInt(String key, int defValue) {
        try {
            return getSharedPreferences().getInt(key, defValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public long readLong(String key, long defValue) {
        try {
            return getSharedPreferences().getLong(key, defValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public String readString(String key, String defValue) {
        try {
            return getSharedPreferences().getString(key, defValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * A null key is ignored; apply() updates the in-memory map at once and writes to disk in the
     * background.
     */
    public void remove(String key) {
        try {
            if (key != null) {
                getSharedPreferences().edit().remove(key).apply();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null object returns early and leaves any stored value in place, so clearing a key goes
     * through remove; blank JSON is skipped the same way.
     */
    public void write(String key, Object obj) {
        if (obj == null) {
            return;
        }
        try {
            String json = null;
            try {
                json = new Gson().toJson(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtil.isBlank(json)) {
                return;
            }
            getSharedPreferences().edit().putString(key, json).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void writeBoolean(String key, boolean value) {
        try {
            getSharedPreferences().edit().putBoolean(key, value).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void writeFloat(String key, float value) {
        try {
            getSharedPreferences().edit().putFloat(key, value).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void writeInt(String key, int value) {
        try {
            getSharedPreferences().edit().putInt(key, value).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void writeLong(String key, long value) {
        try {
            getSharedPreferences().edit().putLong(key, value).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void writeString(String key, String value) {
        try {
            getSharedPreferences().edit().putString(key, value).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through the same steps as write: a null object or blank JSON leaves the key untouched,
     * and otherwise the JSON string is stored with apply().
     */
    public void writeSync(String key, Object obj) {
        if (obj == null) {
            return;
        }
        try {
            String json = null;
            try {
                json = new Gson().toJson(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtil.isBlank(json)) {
                return;
            }
            getSharedPreferences().edit().putString(key, json).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
