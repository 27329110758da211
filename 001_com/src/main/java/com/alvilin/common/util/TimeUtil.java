package com.alvilin.common.util;

import app.time.TimeService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time readings for the UI: the device clock for measuring durations, and the app clock (synced
 * with the server through TimeService) for stamps that leave the device.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** Device clock in milliseconds, for durations measured on this device. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** App time in milliseconds, for stamps that leave the device. */
    public static long getCurrentTime() {
        return TimeService.getTime();
    }

    /** App time in milliseconds as a string, appended to ids to make each open distinct. */
    public static String getTimestamp() {
        return String.valueOf(TimeService.getTime());
    }

    /** The day of a time in milliseconds, e.g. 2024-05-01, for dates shown in lists. */
    public static String getTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMillis));
    }
}
