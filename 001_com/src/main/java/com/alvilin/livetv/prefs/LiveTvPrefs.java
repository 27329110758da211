/*
 * Static helpers that read and write live TV settings, mostly in the "live_tv_pref"
 * SharedPreferences file opened with MODE_MULTI_PROCESS. They store last-modified strings for
 * categories, channels and the EPG, the last channel category string, and a count for the hint.
 * Every method catches any exception, prints it and carries on, so a getter falls back to its
 * initial value and a setter simply returns.
 */
package com.alvilin.livetv.prefs;

import android.content.Context;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.SerializeUtils;

public final class LiveTvPrefs {

    /**
     * A stored "hint_show_times" value wins; the online parameter of the same name is used only as
     * the default when the file has no such key. -1 comes back only when the read throws.
     */
    public static int getHintShowTimes(Context context) {
        int showTimes = -1;
        try {
            showTimes = context.getSharedPreferences("live_tv_pref",
                    Context.MODE_MULTI_PROCESS).getInt("hint_show_times",
                            OnlineParamsLoader.getInt("hint_show_times"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showTimes;
    }

    /**
     * An empty string comes back both when nothing is stored and when the read fails, so callers
     * cannot tell those cases apart.
     */
    public static String getDefaultCategoryLastModify(Context context) {
        String lastModify = "";
        try {
            lastModify = context.getSharedPreferences("live_tv_pref",
                    Context.MODE_MULTI_PROCESS).getString(
                            "default_category_lastmodify", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastModify;
    }

    public static void setDefaultCategoryLastModify(Context context, String lastModify) {
        try {
            // commit() writes synchronously on the calling thread, and its boolean result is
            // dropped, so the caller never learns whether the write succeeded.
            context.getSharedPreferences("live_tv_pref",
                    Context.MODE_MULTI_PROCESS).edit().putString(
                            "default_category_lastmodify",
                                    lastModify).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDefaultChannelLastModify(Context context) {
        String lastModify = "";
        try {
            lastModify = context.getSharedPreferences("live_tv_pref",
                    Context.MODE_MULTI_PROCESS).getString(
                            "default_channel_lastmodify", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastModify;
    }

    public static void setDefaultChannelLastModify(Context context, String lastModify) {
        try {
            context.getSharedPreferences("live_tv_pref",
                    Context.MODE_MULTI_PROCESS).edit().putString(
                            "default_channel_lastmodify",
                                    lastModify).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDefaultTvEpgLastModify(Context context) {
        String lastModify = "";
        try {
            lastModify = context.getSharedPreferences("live_tv_pref",
                    Context.MODE_MULTI_PROCESS).getString(
                            "default_tv_epg_lastmodify", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastModify;
    }

    public static void setDefaultTvEpgLastModify(Context context, String lastModify) {
        try {
            // Uses the same pattern as the other setters: a synchronous commit whose failure is
            // swallowed.
            context.getSharedPreferences("live_tv_pref",
                    Context.MODE_MULTI_PROCESS).edit().putString(
                           "default_tv_epg_lastmodify",
                                    lastModify).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This getter uses the same empty-string fallback as the other last-modified getters.
     */
    public static String getLastChannelCategoryStr(Context context) {
        String categoryStr = "";
        try {
            categoryStr = context.getSharedPreferences("live_tv_pref",
                    Context.MODE_MULTI_PROCESS).getString(
                            "last_channel_category_str", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryStr;

    }

    /**
     * Stored under "last_channel_id" through SerializeUtils, where the live TV screen reads the
     * channel to start with.
     */
    public static void setLastUsedChannel(Context context, String channelId) {
        try {
            // This value goes through the SerializeUtils default instance, not the "live_tv_pref"
            // file that the other methods here use.
            SerializeUtils.getDefaultInstance().writeString("last_channel_id", channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
