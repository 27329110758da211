/*
 * Builds one analytics record per eye-protection action and uploads it at once, keeping no state
 * between calls. Most records get a session_id made from the event key plus the current time, a
 * fixed stat_id and the shared basic info. Each then gets at most one field: 1 for counted
 * actions, seconds for durations, or a text such as 观看30分钟,休息5分钟 for the configured times.
 * Overloads pick the upload path by argument type. BackendService calls dispatchSessionEvent
 * directly, while IBackendService calls onSessionEvent and prints any exception.
 */
package com.alvilin.datacenter.statistic.custom;

import app.time.TimeService;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.IBackendService;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.HashMap;

import shared.util.text.helper.LogHelper;

/**
 * 护眼功能统计
 */
public class EyeProtectStatistics {
    /**
     * Value sent for counted actions; being an int, it resolves to the long overload of addField.
     */
    private static final int CONSTANT_ONE = 1;

    public static final String EYE_PROTECT_ENABLE = "eye_protect_enable"; // 启用次数
    public static final String EYE_PROTECT_WATCH_DISABLE = "eye_protect_watch_disable"; // 取消启用次数
    public static final String EYE_PROTECT_LOCK_DISABLE = "eye_protect_lock_disable"; // 取消启用次数

    public static final String EYE_PROTECT_WATCH_DURATION = "eye_protect_watch_duration"; // 观看时长
    public static final String EYE_PROTECT_LOCK_DURATION = "eye_protect_lock_duartion"; // 锁屏时长
    public static final String EYE_PROTECT_CONFIG_TIME = "eye_protect_config_time"; // 观看多少休息多少对应的次数（观看三十分钟，休息五分钟等）
    public static final String EYE_PROTECT_CLICK = "eye_protect_click"; // 点击次数
    public static final String EYE_PROTECT_LOCK_TIMES = "eye_protect_lock_times"; // 锁频次数


    public static final String EYE_PROTECT_USER = "eye_protect_user"; // 用户数

    /**
     * 添加数据
     */
    private static void addField(HashMap<String, Object> eventMap, String key, long value) {
        if (eventMap != null && key != null) {
            eventMap.put(key, value);
        }
    }

    /**
     * sessionId is used exactly as given; callers wanting a distinct id per event append the time
     * before passing it.
     */
    private static HashMap<String, Object> createBaseRecord(final String sessionId) {
        HashMap<String, Object> record = new HashMap<String, Object>();
        record.put("session_id", sessionId);
        record.put("stat_id", "59659562b3a239baa03f539c");
        StatisticUtils.appendBasicInfo(record);

        return record;
    }

    /**
     * 添加数据
     */
    private static void addField(HashMap<String, Object> eventMap, String key, String value) {
        if (eventMap != null && key != null) {
            eventMap.put(key, value);
        }
    }

    /**
     * 上传观看多久，休息多久统计事件
     */
    public static void statConfigTime(IBackendService backend) {
        // The values read with keys 3 and 4 are treated as milliseconds and cut to whole minutes,
        // so 1800000 and 300000 give 观看30分钟,休息5分钟. If a read throws, the partly built text is
        // still uploaded.
        StringBuffer valueBuilder = new StringBuffer("观看");
        try {
            long workTime = backend.getLongValue(3);
            long restTime = backend.getLongValue(4);

            valueBuilder.append(workTime / 60000L).append("分钟");
            valueBuilder.append(",休息").append(restTime / 60000L).append("分钟");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, Object> statEvent = createBaseRecord(LogHelper.builderOf(EYE_PROTECT_CONFIG_TIME)
                .append(TimeService.getTime()).toString());
        addField(statEvent, EYE_PROTECT_CONFIG_TIME, valueBuilder.toString());

        uploadRecord(backend, statEvent);
    }

    /**
     * 上传启用次数统计事件
     */
    public static void statEnableTimes(BackendService backend) {
        HashMap<String, Object> statEvent = createBaseRecord(LogHelper.builderOf(EYE_PROTECT_ENABLE)
                .append(TimeService.getTime()).toString());
        addField(statEvent, EYE_PROTECT_ENABLE, CONSTANT_ONE);

        uploadRecord(backend, statEvent);
    }

    /**
     * 上传锁频取消次数
     */
    public static void statLockDisable(BackendService backend) {
        HashMap<String, Object> statEvent = createBaseRecord(LogHelper.builderOf(EYE_PROTECT_LOCK_DISABLE)
                .append(TimeService.getTime()).toString());
        addField(statEvent, EYE_PROTECT_LOCK_DISABLE, CONSTANT_ONE);

        uploadRecord(backend, statEvent);
    }

    /**
     * The same event sent from a client of the backend (the video play screen).
     */
    public static void statLockDisable(IBackendService backend) {
        HashMap<String, Object> statEvent = createBaseRecord(LogHelper.builderOf(EYE_PROTECT_LOCK_DISABLE)
                .append(TimeService.getTime()).toString());
        addField(statEvent, EYE_PROTECT_LOCK_DISABLE, CONSTANT_ONE);

        // Only the upload differs from the BackendService overload: here an exception from the
        // backend is caught and printed.
        uploadRecord(backend, statEvent);
    }

    /**
     * 上传锁频时长
     */
    public static void statLockDuration(BackendService backend, long duration) {
        HashMap<String, Object> statEvent = createBaseRecord(LogHelper
                .builderOf(EYE_PROTECT_LOCK_DURATION).append(TimeService.getTime()).toString());
        // Duration arrives in milliseconds and is sent as whole seconds, truncated; 95500 becomes
        // 95.
        addField(statEvent, EYE_PROTECT_LOCK_DURATION, duration / 1000L);

        uploadRecord(backend, statEvent);
    }

    /**
     * 上传锁频频次
     */
    public static void statLockTimes(BackendService backend) {
        HashMap<String, Object> statEvent = createBaseRecord(LogHelper.builderOf(EYE_PROTECT_LOCK_TIMES)
                .append(TimeService.getTime()).toString());
        addField(statEvent, EYE_PROTECT_LOCK_TIMES, CONSTANT_ONE);

        uploadRecord(backend, statEvent);
    }

    /**
     * 上传点击次数统计事件
     */
    public static void statClickTimes(IBackendService backend) {
        HashMap<String, Object> statEvent = createBaseRecord(LogHelper.builderOf(EYE_PROTECT_CLICK)
                .append(TimeService.getTime()).toString());
        addField(statEvent, EYE_PROTECT_CLICK, CONSTANT_ONE);

        uploadRecord(backend, statEvent);
    }

    /**
     * 上传用户数统计事件
     */
    public static void statUserCount(IBackendService backend) {
        // Unlike the other events, this uses the bare key as session_id with no time suffix and
        // adds no field beyond the base record.
        uploadRecord(backend, createBaseRecord(EYE_PROTECT_USER));
    }

    /**
     * 上传观看取消次数
     */
    public static void statWatchDisable(BackendService backend) {
        HashMap<String, Object> statEvent = createBaseRecord(LogHelper
                .builderOf(EYE_PROTECT_WATCH_DISABLE).append(TimeService.getTime()).toString());
        addField(statEvent, EYE_PROTECT_WATCH_DISABLE, CONSTANT_ONE);

        uploadRecord(backend, statEvent);
    }

    /**
     * The same event sent from a client of the backend (the watch screen).
     */
    public static void statWatchDisable(IBackendService backend) {
        HashMap<String, Object> statEvent = createBaseRecord(LogHelper
                .builderOf(EYE_PROTECT_WATCH_DISABLE).append(TimeService.getTime()).toString());
        addField(statEvent, EYE_PROTECT_WATCH_DISABLE, CONSTANT_ONE);

        uploadRecord(backend, statEvent);
    }

    /**
     * 上传观看多长时间
     */
    public static void statWatchDuration(BackendService backend, long duration) {
        HashMap<String, Object> statEvent = createBaseRecord(LogHelper
                .builderOf(EYE_PROTECT_WATCH_DURATION).append(TimeService.getTime()).toString());
        // Same millisecond-to-second truncation as the lock duration, so 59999 is sent as 59.
        addField(statEvent, EYE_PROTECT_WATCH_DURATION, duration / 1000L);

        uploadRecord(backend, statEvent);
    }

    /**
     * Skips the upload when the backend or map is null; exceptions from dispatchSessionEvent are
     * not caught here and reach the caller.
     */
    private static void uploadRecord(BackendService backend, HashMap<String, Object> eventMap) {
        if (backend != null && eventMap != null) {
            backend.dispatchSessionEvent(eventMap);
        }
    }

    /**
     * Skips null input; exceptions from onSessionEvent are printed and swallowed, so the caller
     * never sees a failed upload.
     */
    private static void uploadRecord(IBackendService backend, HashMap<String, Object> eventMap) {
        if (backend != null && eventMap != null) {
            try {
                backend.onSessionEvent(eventMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
