package com.alvilin.datacenter.statistic.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * Funnel steps: how users get from an entry (1xxx) to a detail page (2xxx) and on to playback.
 * Each step is one analytics event named after its code.
 */
public final class FunnelStatistics {

    private static final String TAG = "FunnelStatistics";

    private static final String EVENT_PREFIX = "funnel_";

    private FunnelStatistics() {
    }

    /** The event name for a funnel step, e.g. 2005 gives "funnel_2005". */
    public static String getFunnelEvent(int step) {
        return EVENT_PREFIX + step;
    }

    /** A null context or event reports nothing. */
    public static void onEvent(Context context, String event) {
        if (context == null || event == null) {
            return;
        }
        Log.d(TAG, "funnel event: " + event);
        MobclickAgent.onEvent(context, event);
    }
}
