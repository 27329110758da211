package com.tencent.odk.client.repository;

import android.content.Context;

import com.tencent.odk.client.utils.OdkLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Begin times of timed custom events, by event key, until their end event takes them. At most
 * maxParallelEvents may be open at once; a begin past that is dropped.
 */
public class EventStorage {

    private static volatile int maxParallelEvents = 1024;
    private static final Map<String, Long> beginTimes = new HashMap<String, Long>();

    public static void setMaxParallelEvents(int count) {
        maxParallelEvents = count;
    }

    public static void saveBeginEvent(Context context, String key) {
        synchronized (beginTimes) {
            if (!beginTimes.containsKey(key) && beginTimes.size() >= maxParallelEvents) {
                OdkLogger.logError("too many timed events begun, max is " + maxParallelEvents + ", ignore " + key);
                return;
            }
            beginTimes.put(key, System.currentTimeMillis());
        }
    }

    /**
     * Removes and returns the begin time for the key, or null when none was saved.
     */
    public static Long takeBeginTime(String key) {
        synchronized (beginTimes) {
            return beginTimes.remove(key);
        }
    }
}
