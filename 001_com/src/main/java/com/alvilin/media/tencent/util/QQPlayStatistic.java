/*
 * Turns video playback and ad lifecycle notifications into key/value maps and hands each one to a
 * single registered OnStateChangeCallback. setOnStateChangeCallback must run first, because every
 * report method checks the callback and quietly does nothing while it is null. onGetVideoUrl
 * stores a URL that each ad report then attaches under the "url" key. Ad reports all share the
 * event_type "advertise_status" and are told apart by the advertise_status_key value. They also
 * catch any exception, including one thrown by the callback, and only print it.
 */
package com.alvilin.media.tencent.util;

import android.util.Log;

import com.alvilin.datacenter.statistic.OnStateChangeCallback;

import java.util.HashMap;

public class QQPlayStatistic {
    public static final String KEY_SESSION_TYPE = "session_type";
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_TIME_STAMP = "time_stamp";

    public static final String EVENT_URL_SET_TO_PLAYER = "url_set_to_player";
    public static final String EVENT_URL_LOAD_ERROR = "url_error";
    public static final String EVENT_URL_PRE_AD_PREPARED = "url_pre_ad_prepared";
    public final static String EVENT_URL_STRING = "url";

    public final static String SESSION_VIDEO_PLAY = "video_play";

    private static final String TAG = "QQPlayStatistic";
    /**
     * Receives every report; setting it again replaces the previous receiver, and null turns
     * reporting off.
     */
    private OnStateChangeCallback mStateCallback;
    /**
     * Keeps the last URL given to onGetVideoUrl until it is replaced. It is added to ad maps only,
     * never to onStateChanged maps.
     */
    private String mCurrentUrl;

    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mStateCallback = callback;
    }

    /**
     * Builds a fresh three-key map each call, so onStateChanged(EVENT_URL_SET_TO_PLAYER, 1000)
     * sends {session_type=video_play, event_type=url_set_to_player, time_stamp=1000} with the time
     * boxed as a Long. There is no try/catch here, so an exception from the callback reaches the
     * caller.
     */
    public void onStateChanged(String event, long time) {
        if (mStateCallback != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(KEY_SESSION_TYPE, SESSION_VIDEO_PLAY);
            map.put(KEY_EVENT_TYPE, event);
            map.put(KEY_TIME_STAMP, time);
            mStateCallback.onStateChange(map);
        }
    }

    public void onGetVideoUrl(String url) {
        mCurrentUrl = url;
    }

    /**
     * These keys are private, so callers cannot build ad maps with them directly.
     */
    private static final String EVENT_ADVERTISE_STATUS = "advertise_status";
    private static final String EVENT_ADVERTISE_STATUS_KEY = "advertise_status_key";
    /**
     * Values for the type argument of onAdPrepare and onAdStart, which store any int without
     * checking it.
     */
    public static final int ADVERTISE_TYPE_PREPOSE = 1;
    public static final int ADVERTISE_TYPE_POSTROLL = 2;

    private static final String EVENT_ADVERTISE_TYPE = "advertise_type";

    private static final String EVENT_ADVERTISE_STATUS_PREPARE = "advertise_prepare";
    private static final String EVENT_ADVERTISE_STATUS_START = "advertise_start";
    private static final String EVENT_ADVERTISE_STATUS_ERROR = "advertise_error";
    private static final String EVENT_ADVERTISE_STATUS_TIME_CHANGE = "advertise_update";
    private static final String EVENT_ADVERTISE_STATUS_STOP = "advertise_stop";
    private static final String EVENT_ADVERTISE_STATUS_FINISH = "advertise_finish";


    private static final String EVENT_ADVERTISE_TIME_KEY = "advertise_time";


    /**
     * Always sends a new map holding the ad type and the prepare status.
     */
    public void onAdPrepare(int type) {
        Log.i(TAG, "onAdPrepare");
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                map.put(EVENT_ADVERTISE_TYPE, type);
                map.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_PREPARE);
                if (mCurrentUrl != null) {
                    map.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null map from the caller is written into and sent as is. The caller's map therefore
     * keeps the added keys, and any entries it had under the same keys are overwritten.
     */
    public void onAdStart(int type, HashMap<String, Object> error) {
        Log.i(TAG, "onAdStart");
        try {
            if (mStateCallback != null) {
                if (error == null) {
                    error = new HashMap<>();
                }
                error.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                error.put(EVENT_ADVERTISE_TYPE, type);
                error.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_START);
                if (mCurrentUrl != null) {
                    error.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a caller map in place as onAdStart does, but records no ad type.
     */
    public void onAdError(HashMap<String, Object> error) {
        Log.i(TAG, "onAdError");
        try {
            if (mStateCallback != null) {
                if (error == null) {
                    error = new HashMap<>();
                }
                error.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                error.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_ERROR);
                if (mCurrentUrl != null) {
                    error.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a new map with the time under advertise_time, boxed as a Long. Unlike the other ad
     * reports, it writes no log line.
     */
    public void onAdTimeChanged(long time) {
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> error = new HashMap<>();
                error.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                error.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_TIME_CHANGE);
                error.put(EVENT_ADVERTISE_TIME_KEY, time);
                if (mCurrentUrl != null) {
                    error.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The log shows the incoming map before the status keys are added, or "null" if none was
     * given.
     */
    public void onAdStop(HashMap<String, Object> error) {
        Log.i(TAG, "onAdStop：" + error);
        try {
            if (mStateCallback != null) {
                if (error == null) {
                    error = new HashMap<>();
                }
                error.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                error.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_STOP);
                if (mCurrentUrl != null) {
                    error.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a fresh map with the finish status and writes no log line, so an earlier caller map is
     * never reused here.
     */
    public void onAdComplete() {
        try {
            if (mStateCallback != null) {
                HashMap<String, Object> error = new HashMap<>();
                error.put(KEY_EVENT_TYPE, EVENT_ADVERTISE_STATUS);
                error.put(EVENT_ADVERTISE_STATUS_KEY, EVENT_ADVERTISE_STATUS_FINISH);
                if (mCurrentUrl != null) {
                    error.put(EVENT_URL_STRING, mCurrentUrl);
                }
                mStateCallback.onStateChange(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
