package com.alvilin.pluginservice.marker;

import android.content.Context;

import com.alvilin.base.util.StringUtil;

/**
 * Remembers which clean tasks (by task id or clean plug-in md5) have run, in the private
 * "clean_task" preferences: a key reads true while its task is pending and is set to false once
 * the task has run.
 */
public final class CleanMarker {

    private CleanMarker() {
    }

    /**
     * A missing context, an empty id or an id never marked count as not cleaned.
     */
    public static boolean isCleaned(Context context, String id) {
        if (context == null || StringUtil.isEmpty(id)) {
            return false;
        }
        return !context.getSharedPreferences("clean_task", 0).getBoolean(id, true);
    }

    /**
     * An empty id is ignored.
     */
    public static void markCleaned(Context context, String id) {
        if (context == null || StringUtil.isEmpty(id)) {
            return;
        }
        context.getSharedPreferences("clean_task", 0).edit().putBoolean(id, false).apply();
    }
}
