/*
 * Turns video-player and ad lifecycle events into key/value maps and hands each one to a single
 * OnStateChangeCallback supplied by the caller. Nothing is reported until setOnStateChangeCallback
 * has stored a non-null callback; before that, every report method returns without effect.
 * Playback events go through onStateChanged with a session type and a timestamp. Ad events all
 * share the event type advertise_status and differ by a status value, plus an optional ad type and
 * time. Each call builds a fresh HashMap, so the callback is the only state shared between
 * reports.
 */
package com.alvilin.plugincenter.livevideo.videoplayer.utils;

import android.util.Log;

import com.alvilin.datacenter.statistic.OnStateChangeCallback;

import java.util.HashMap;

/**
 * 统计视频播放期间相关操作.</BR>
 *
 */
public class QQPlayStatistic {
    private static final String TAG = "QQVideoPlayer";

    /**
     * The only receiver of reports; it is read on every call, so replacing it redirects later
     * events and setting null silences them.
     */
    private OnStateChangeCallback mStateCallback;

    public void setOnStateChangeCallback(OnStateChangeCallback cb) {
        mStateCallback = cb;
    }

    /**
     * Intended for the EVENT_URL_* constants, though any string is accepted as eventType. Unlike
     * the ad methods below, this has no try/catch, so an exception thrown by the callback reaches
     * the caller.
     */
    public void onStateChanged(String eventType, long time) {
        if (mStateCallback != null) {
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put("session_type", "video_play");
            info.put("event_type", eventType);
            // The long is autoboxed, so the callback sees a Long under time_stamp.
            info.put("time_stamp", time);
            mStateCallback.onStateChange(info);
        }
    }

    /**
     * url更新.
     */
    public static final String EVENT_URL_SET_TO_PLAYER = "url_set_to_player";
    /**
     * 前贴广告准备完毕.
     */
    public static final String EVENT_URL_PRE_AD_PREPARED = "url_pre_ad_prepared";
    /**
     * 前贴广告播放错误.
     */
    public static final String EVENT_URL_PRE_AD_ERROR = "url_pre_ad_error";
    /**
     * 前贴广告播放完成.
     */
    public static final String EVENT_URL_PRE_AD_COMPLETED = "url_pre_ad_completed";
    /**
     * url加载错误.
     */
    public static final String EVENT_URL_LOAD_ERROR = "url_error";

    /**
     * 广告事件名称
     */
    private static final String EVENT_ADVERTISE_STATUS = "advertise_status";

    /**
     * 广告事件 键值 类型
     */
    private static final String EVENT_ADVERTISE_TYPE = "advertise_type";

    /**
     * 前贴广告
     */
    public static final int ADVERTISE_TYPE_PREPOSE = 1;

    /**
     * 后贴广告
     */
    public static final int ADVERTISE_TYPE_POSTROLL = 2;

    /**
     * 广告事件 键值 当前状态 key
     */
    private static final String EVENT_ADVERTISE_STATUS_KEY = "advertise_status_key";

    /**
     * 广告事件 键值 当前播放时长 key
     */
    private static final String EVENT_ADVERTISE_TIME_KEY = "advertise_time";

    /**
     * 广告事件 值 准备完毕
     */
    private static final String EVENT_ADVERTISE_STATUS_PREPARE = "advertise_prepare";

    /**
     * 广告事件 值 开始播放
     */
    private static final String EVENT_ADVERTISE_STATUS_START = "advertise_start";

    /**
     * 广告事件 值 播放 时间里更新
     */
    private static final String EVENT_ADVERTISE_STATUS_TIME_CHANGE = "advertise_update";

    /**
     * 广告事件 值 播放结束
     */
    private static final String EVENT_ADVERTISE_STATUS_FINISH = "advertise_finish";

    /**
     * 广告事件 值 播放 异常
     */
    private static final String EVENT_ADVERTISE_STATUS_ERROR = "advertise_error";

    /**
     * 广告事件 值 播放 停止
     */
    private static final String EVENT_ADVERTISE_STATUS_STOP = "advertise_stop";

    /**
     * 广告状态 准备
     */
    public void onAdPrepare(int type) {
        // Only onAdPrepare and onAdStart write a log line; the other ad reports are silent in the
        // log.
        Log.i(TAG, "onAdPrepare");
        // Any exception from building or delivering the map is caught and discarded, so a failing
        // callback never interrupts the player code that reported the ad event.
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> info = new HashMap<String, Object>();
                info.put("event_type", EVENT_ADVERTISE_STATUS);
                // type is meant to be ADVERTISE_TYPE_PREPOSE or ADVERTISE_TYPE_POSTROLL, but it is
                // not checked. Only prepare and start reports carry it.
                info.put(EVENT_ADVERTISE_TYPE, type);
                info.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_PREPARE);
                mStateCallback.onStateChange(info);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 广告状态 开始 播放
     */
    public void onAdStart(long time, int type) {
        Log.i(TAG, "onAdStart");
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> info = new HashMap<String, Object>();
                info.put("event_type", EVENT_ADVERTISE_STATUS);
                info.put(EVENT_ADVERTISE_TYPE, type);
                info.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_START);
                // For example, onAdStart(1500, ADVERTISE_TYPE_PREPOSE) delivers
                // {event_type=advertise_status, advertise_type=1,
                // advertise_status_key=advertise_start, advertise_time=1500}.
                info.put(EVENT_ADVERTISE_TIME_KEY, time);
                mStateCallback.onStateChange(info);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 广告状态 播放 异常
     */
    public void onAdError() {
        // Error, time-change, stop and finish reports leave out advertise_type. A receiver has to
        // link them to the ad named by the latest prepare or start report.
        Log.i(TAG, "onAdError");
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> info = new HashMap<String, Object>();
                info.put("event_type", EVENT_ADVERTISE_STATUS);
                info.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_ERROR);
                mStateCallback.onStateChange(info);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 广告状态 播放 时间里更新
     */
    public void onAdTimeChanged(long time) {
        // Sends the current ad playback time under advertise_time, the same key that onAdStart
        // uses. It does not log, which keeps frequent updates out of the log.
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> info = new HashMap<String, Object>();
                info.put("event_type", EVENT_ADVERTISE_STATUS);
                info.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_TIME_CHANGE);
                info.put(EVENT_ADVERTISE_TIME_KEY, time);
                mStateCallback.onStateChange(info);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 广告状态 播放 停止
     */
    public void onAdStop() {
        // Stop and finish are separate statuses, advertise_stop and advertise_finish, so a
        // receiver can tell an ad that was halted from one that played to its end.
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> info = new HashMap<String, Object>();
                info.put("event_type", EVENT_ADVERTISE_STATUS);
                info.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_STOP);
                mStateCallback.onStateChange(info);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 广告状态 播放 结束
     */
    public void onAdComplete() {
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> info = new HashMap<String, Object>();
                info.put("event_type", EVENT_ADVERTISE_STATUS);
                info.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_FINISH);
                mStateCallback.onStateChange(info);
            }
        } catch (Exception e) {
        }
    }
}
