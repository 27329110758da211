/*
 * Stores and reads live TV settings in one shared preferences file through static methods. Each
 * method opens the file again in multi-process mode, so values written by another process are
 * picked up. Most methods are get/set pairs holding last-modified strings for custom and default
 * categories, channels, the default TV EPG and the lunbo EPG. Every method catches any exception,
 * prints it and returns its default: -1 or 0 for ints, the empty string for strings.
 */
package com.alvilin.livetv.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvilin.base.setting.OnlineParamsLoader;

public final class LiveTvPrefs {

    /**
     * Name of the one preferences file every method opens; changing it leaves values stored under
     * the old name unreachable.
     */
    private static final String LIVETV_PREF = "live_tv_pref";
    /**
     * Used both as the preferences key and as the online parameter name for the fallback, so the
     * two lookups share one name.
     */
    private static final String PROBE_PREF_HINT_SHOW_TIMES = "hint_show_times";
    private static final String PREFS_CATEGORY_CUSTOM_LASTMODIFY = "custom_category_lastmodify";
    private static final String PREFS_CATEGORY_DEFAULT_LASTMODIFY = "default_category_lastmodify";
    private static final String PREFS_CHANNEL_CUSTOM_LASTMODIFY = "custom_channel_lastmodify";
    private static final String PREFS_CHANNEL_DEFAULT_LASTMODIFY = "default_channel_lastmodify";
    private static final String PREFS_TV_SCHEDULE_DEFAULT_LASTMODIFY = "default_tv_epg_lastmodify";
    private static final String PREF_LUNBO_EPG_LASTMODIFY = "lunbo_epg_lastmodify";
    private static final String PREF_LAST_CHANNEL_CATEGORY = "last_channel_category";

    /**
     * Returns the stored count, or the online parameter under the same key when none is stored.
     */
    public static final int getHintShowTimes(Context c) {
        // Stays -1 only if opening the file or either lookup throws.
        int ret = -1;
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);

            // Java evaluates arguments first, so the online value is fetched on every call, even
            // when a stored count exists.
            ret = sp.getInt(PROBE_PREF_HINT_SHOW_TIMES,
                    OnlineParamsLoader.getInt(PROBE_PREF_HINT_SHOW_TIMES));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * An empty string means either that no value was ever saved or that the read failed; callers
     * cannot tell which.
     */
    public static final String getCustomCategoryLastModify(Context c) {
        String ret = "";
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            ret = sp.getString(PREFS_CATEGORY_CUSTOM_LASTMODIFY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * commit blocks the calling thread until the write ends; its success flag is not returned, and
     * an exception is only printed.
     */
    public static final void setCustomCategoryLastModify(Context c, String lastModify) {
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            sp.edit().putString(PREFS_CATEGORY_CUSTOM_LASTMODIFY, lastModify).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fallback as the custom category getter: an empty string when unset or on failure.
     */
    public static final String getDefaultCategoryLastModify(Context c) {
        String ret = "";
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            ret = sp.getString(PREFS_CATEGORY_DEFAULT_LASTMODIFY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Pairs with getDefaultCategoryLastModify through the same key constant.
     */
    public static final void setDefaultCategoryLastModify(Context c, String lastModify) {
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            sp.edit().putString(PREFS_CATEGORY_DEFAULT_LASTMODIFY, lastModify).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when no default channel stamp is stored or the read throws.
     */
    public static final String getDefaultChannelLastModify(Context c) {
        String ret = "";
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            ret = sp.getString(PREFS_CHANNEL_DEFAULT_LASTMODIFY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Overwrites the default channel stamp read back by getDefaultChannelLastModify.
     */
    public static final void setDefaultChannelLastModify(Context c, String lastModify) {
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            sp.edit().putString(PREFS_CHANNEL_DEFAULT_LASTMODIFY, lastModify).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when no custom channel stamp is stored or the read throws.
     */
    public static final String getCustomChannelLastModify(Context c) {
        String ret = "";
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            ret = sp.getString(PREFS_CHANNEL_CUSTOM_LASTMODIFY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static final void setCustomChannelLastModify(Context c, String lastModify) {
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            sp.edit().putString(PREFS_CHANNEL_CUSTOM_LASTMODIFY, lastModify).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads under the schedule key constant and returns an empty string when unset or on failure.
     */
    public static final String getDefaultTvEpgLastModify(Context c) {
        String ret = "";
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            ret = sp.getString(PREFS_TV_SCHEDULE_DEFAULT_LASTMODIFY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes the stamp that getDefaultTvEpgLastModify returns.
     */
    public static final void setDefaultTvEpgLastModify(Context c, String lastModify) {
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            sp.edit().putString(PREFS_TV_SCHEDULE_DEFAULT_LASTMODIFY, lastModify).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when no lunbo EPG stamp is stored or the read throws.
     */
    public static final String getLunboEpgLastModify(Context c) {
        String ret = "";
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            ret = sp.getString(PREF_LUNBO_EPG_LASTMODIFY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The argument named category is stored under the lunbo EPG key and comes back from
     * getLunboEpgLastModify.
     */
    public static final void setLunboEpgLastModify(Context c, String category) {
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            sp.edit().putString(PREF_LUNBO_EPG_LASTMODIFY, category).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No setter for this key exists in this class. It returns 0 both when the key is absent and
     * when the read throws.
     */
    public static final int getLastChannelCategory(Context c) {
        int ret = 0;
        try {
            final SharedPreferences sp = c.getSharedPreferences(LIVETV_PREF, Context.MODE_MULTI_PROCESS);
            ret = sp.getInt(PREF_LAST_CHANNEL_CATEGORY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
