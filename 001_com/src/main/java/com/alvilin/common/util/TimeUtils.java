package com.alvilin.common.util;

import android.content.Context;

import app.time.TimeService;

/**
 * The app's clock, which follows the backend's server time.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** Drops the backend's time source when the app is left; the next start takes it anew. */
    public static void release(Context context) {
        TimeService.setRemoteTime(null);
    }
}
