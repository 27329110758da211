package com.alvilin.remote.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Timed page events of the statistics: each start and end hands on to the analytics agent.
 */
public final class RemoteStats {
    private RemoteStats() {
    }

    public static void onEventStart(Context context, String event) {
        MobclickAgent.onEventBegin(context, event);
    }

    public static void onEventEnd(Context context, String event) {
        MobclickAgent.onEventEnd(context, event);
    }
}
