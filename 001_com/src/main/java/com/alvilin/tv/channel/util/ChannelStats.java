package com.alvilin.tv.channel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * How often each channel was watched: record counts a channel ("CH007") in the preferences
 * "channel_stats"; startCheck sends the counts kept once there are at least that many channels,
 * and starts counting again. Written from its callers.
 */
public final class ChannelStats {

    private static final String PREF_NAME = "channel_stats";

    private ChannelStats() {
    }

    public static void record(Context context, String channel) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(channel, prefs.getInt(channel, 0) + 1).commit();
    }

    public static void startCheck(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        if (all.size() < count) {
            return;
        }
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            values.put(e.getKey(), String.valueOf(e.getValue()));
        }
        MobclickAgent.onEvent(context, "channel_stats", values);
        prefs.edit().clear().commit();
    }
}
