/*
 * Keeps the log-upload type and a temporary log level in SharedPreferences, with a static
 * in-memory copy of each value. Each cached field starts at -2, meaning "not read yet"; the
 * getters load it from preferences on first use and store -1 when the key is absent. Setters
 * update the cache and the stored value together. The clear methods remove the keys and set the
 * cache to -1, so later reads skip preferences. setLogLevel also records when the level was set,
 * and isRevertLevel reports once that time is more than 24 hours old.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.content.SharedPreferences;

public class LogUploadSetting {
    public static final int CRASH_LOG = 101;

    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static final String UPLOAD_TYPE_KEY = "upload_log_type_key";
    private static final String LOG_LEVEL_KEY = "log_level_key";
    private static final String LOG_LEVEL_TIME_KEY = "log_level_time_key";
    /**
     * Kept apart from -1 so that a key already found to be absent is cached as -1 and not re-read
     * from preferences on every call.
     */
    private static final int INIT_NUMBER = -2;
    private static final int NOT_FOUND_NUMBER = -1;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    public static final long LEVEL_CHANGE_TIMEOUT = 24 * 60 * 60 * 1000;

    private static int sLogType = INIT_NUMBER;
    private static long sRevertTimestamp = INIT_NUMBER;
    private static int sLogLevel = INIT_NUMBER;

    public static boolean isNeedUpload(Context context) {
        return getLogType(context) != NOT_FOUND_NUMBER;
    }

    public static int getLogType(Context context) {
        if (sLogType == INIT_NUMBER) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
            sLogType = sp.getInt(UPLOAD_TYPE_KEY, NOT_FOUND_NUMBER);
        }
        TVCommonLog.i("LogUploadSetting", "getLogType.sLogType=" + sLogType);
        return sLogType;
    }

    public static int getLogLevel(Context context) {
        if (sLogLevel == INIT_NUMBER) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
            sLogLevel = sp.getInt(LOG_LEVEL_KEY, NOT_FOUND_NUMBER);
        }

        return sLogLevel;
    }

    /**
     * Maps 2 to 50 and 3 to 10; every other input, including -1, gives 40. For example,
     * getLevel(5) returns 40.
     */
    public static int getLevel(int level) {
        int ret = 40;
        switch (level) {
            case 2:
                ret = 50;
                break;
            case 3:
                ret = 10;
                break;
            default:
        }
        return ret;
    }

    public static void clearUploadInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(UPLOAD_TYPE_KEY);
        editor.commit();
        // Setting -1 rather than -2 lets getLogType return "not found" straight from the cache
        // without reading preferences again.
        sLogType = NOT_FOUND_NUMBER;
    }

    public static void clearChangeLevelInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(LOG_LEVEL_KEY);
        editor.remove(LOG_LEVEL_TIME_KEY);
        editor.commit();
        sRevertTimestamp = NOT_FOUND_NUMBER;
        sLogLevel = NOT_FOUND_NUMBER;
    }

    public static void setLogType(Context context, int type) {
        sLogType = type;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(UPLOAD_TYPE_KEY, type);
        editor.commit();
    }

    public static void setLogLevel(Context context, int level) {
        // The timestamp is taken once and used for both the cache and the stored long, so both
        // copies agree.
        sRevertTimestamp = System.currentTimeMillis();
        sLogLevel = level;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(LOG_LEVEL_KEY, level);
        editor.putLong(LOG_LEVEL_TIME_KEY, sRevertTimestamp);
        editor.commit();
    }

    public static boolean isRevertLevel(Context context) {
        if (sRevertTimestamp == INIT_NUMBER) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
            sRevertTimestamp = sp.getLong(LOG_LEVEL_TIME_KEY, NOT_FOUND_NUMBER);
        }
        // If the level was set at time T, this is true only when the current time is later than T
        // + 86,400,000. After clearChangeLevelInfo the timestamp is -1, so it stays false.
        return sRevertTimestamp != NOT_FOUND_NUMBER && sRevertTimestamp + LEVEL_CHANGE_TIMEOUT < System.currentTimeMillis();
    }

    public static boolean isLevelSet(Context context) {
        return getLogLevel(context) != NOT_FOUND_NUMBER;
    }
}
