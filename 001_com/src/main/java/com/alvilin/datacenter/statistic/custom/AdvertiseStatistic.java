/*
 * Tracks one advertisement playback at a time as a mutable event map and uploads that same map at
 * each stage. Player status messages arrive through onStateChangeEvent, which dispatches on
 * advertise_status_key to the start, time update, stop, error and finish handlers. setProgram,
 * setCurrentEpisode and onSetFullScreen supply context that onAdStart copies into the record.
 * Starting a new ad first closes any open event, and each closing path uploads and then clears
 * state through resetEventStatus. Progress and length are kept in milliseconds, with -1 meaning
 * unknown, and are sent as whole seconds.
 */
package com.alvilin.datacenter.statistic.custom;

import app.time.TimeService;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.HashMap;
import java.util.Map;

import shared.util.text.helper.LogHelper;

/**
 * 广告统计事件，在一个类中统一处理广告的各个状态
 */
public class AdvertiseStatistic {
    private static final String TAG = "AdvertiseStatistic";

    public static final int ADVERTISE_TYPE_PRE    = 1;
    public static final int ADVERTISE_TYPE_PAUSE  = 2;
    public static final int ADVERTISE_TYPE_POST   = 3;
    public static final int ADVERTISE_TYPE_MIDDLE = 4;
    public static final int ADVERTISE_TYPE_IVB    = 5;
    public static final int ADVERTISE_TYPE_CONNER = 6;

    public static final String ADVERTISE_EVENT_TYPE_PAUSE = "暂停广告";
    public static final String ADVERTISE_EVENT_TYPE_PRE = "前贴广告";
    public static final String ADVERTISE_EVENT_TYPE_POST = "后贴广告";
    public static final String ADVERTISE_EVENT_TYPE_MIDDLE = "中贴广告";
    public static final String ADVERTISE_EVENT_TYPE_IVB = "IVB广告";
    public static final String ADVERTISE_EVENT_TYPE_CONNER = "角标广告";

    // 广告事件状态
    public static final String EVENT_ADVERTISE_STATUS = "advertise_status";
    private static final String EVENT_ADVERTISE_STATUS_KEY      = "advertise_status_key";
    private static final String EVENT_ADVERTISE_STATUS_PREPARE  = "advertise_prepare";
    private static final String EVENT_ADVERTISE_STATUS_START    = "advertise_start";
    private static final String EVENT_ADVERTISE_STATUS_TIME_CHANGE = "advertise_update";
    private static final String EVENT_ADVERTISE_TIME_KEY        = "advertise_time";
    private static final String EVENT_ADVERTISE_STATUS_STOP     = "advertise_stop";
    private static final String EVENT_ADVERTISE_STATUS_FINISH   = "advertise_finish";
    private static final String EVENT_ADVERTISE_STATUS_ERROR    = "advertise_error";

    private static final String EVENT_ADVERTISE_TYPE = "advertise_type";
    private static final String EVENT_ADVERTISE_DURATION = "duration";
    public static final String EVENT_URL_STRING = "url";
    private static final String STAT_ID = "5870a5c4b3a26af3b4d0b42a";
    public static final String ADVERTISE_SESSION_EVENT_TYPE = "ad_type";
    public static final String ADVERTISE_SESSION_EVENT_PLAY_STOP = "if_stop";
    public static final String ADVERTISE_SESSION_EVENT_PLAY_FINISH = "if_finish";
    public static final String ADVERTISE_SESSION_EVENT_PLAY_CANCEL = "if_cancel";
    public static final String ADVERTISE_SESSION_EVENT_PROGRAM_ID = "program_id";
    public static final String ADVERTISE_SESSION_EVENT_PROGRAM_EPISODE = "program_episode";
    public static final String ADVERTISE_SESSION_EVENT_PROGRAM_TITEL = "program_title";
    public static final String ADVERTISE_SESSION_EVENT_PROGRAM_CID = "program_cid";
    public static final String ADVERTISE_SESSION_EVENT_PROGRAM_CATEGORY = "category";
    public static final String ADVERTISE_SESSION_EVENT_TOTAL_TIME = "total_duration";
    public static final String ADVERTISE_SESSION_EVENT_PLAY_TIME = "play_duration";
    public static final String ADVERTISE_SESSION_EVENT_ID = "ad_id";

    /**
     * Event of the ad now playing; null between ads. Every handler other than onAdStart returns
     * early when it is null. The same map instance is uploaded repeatedly as it gains fields.
     */
    private HashMap<String, Object> mEvent;
    private Video mProgram;
    private Episode mEpisode;
    /**
     * Survives resetEventStatus, so it carries over to the next ad; only onSetFullScreen and
     * onDestroy change it.
     */
    private boolean mIsFullScreen;
    /**
     * Ad length in milliseconds from the start message; -1 when unknown or when no ad is open.
     */
    private long mTotalDuration = -1;
    /**
     * Furthest playback position in milliseconds for the open ad; 0 right after a start, -1 when
     * no ad is open.
     */
    private long mCurrentDuration = -1;
    /**
     * URL from the latest start message; onAdStart moves it into the event and then clears it.
     */
    private String mCurrentUrl;

    /**
     * Starts with no open event and both durations at -1.
     */
    public AdvertiseStatistic() {
        resetEventStatus();
    }

    /**
     * Returns false without touching state when event_type is not advertise_status (compared
     * ignoring case). Otherwise returns true, including for an unknown status, which is ignored.
     * Values are cast directly, so keys must hold the types read here: Integer for advertise_type,
     * Long for advertise_time, String for the status and url.
     */
    public boolean onStateChangeEvent(Map<String, Object> extras) {

        String key = (String)extras.get("event_type");
        LogUtil.d(TAG, "onStateChangeEvent key: " + key);
        if (!EVENT_ADVERTISE_STATUS.equalsIgnoreCase(key))
            return false;

        String status = (String)extras.get(EVENT_ADVERTISE_STATUS_KEY);
        LogUtil.d(TAG, "onStateChangeEvent status: " + status);
        if (EVENT_ADVERTISE_STATUS_PREPARE.equalsIgnoreCase(status)) {
            Integer type = (Integer)extras.get(EVENT_ADVERTISE_TYPE);
            if (type != null) {
                onAdPrepare(type);
            }
        } else if (EVENT_ADVERTISE_STATUS_START.equalsIgnoreCase(status)) {
            // The URL is stored before onAdStart runs because onAdStart reads it from the field.
            // Anything thrown while starting is printed rather than passed back to the sender.
            try {
                mCurrentUrl = (String)extras.get(EVENT_URL_STRING);
                onAdStart(extras);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else if (EVENT_ADVERTISE_STATUS_TIME_CHANGE.equalsIgnoreCase(status)) {
            Long time = (Long)extras.get(EVENT_ADVERTISE_TIME_KEY);
            if (time != null)
                onAdTimeChanged(time);
        } else if (EVENT_ADVERTISE_STATUS_STOP.equalsIgnoreCase(status)) {
            onAdStop(extras);
        } else if (EVENT_ADVERTISE_STATUS_ERROR.equalsIgnoreCase(status)) {
            onAdError(extras);
        } else if (EVENT_ADVERTISE_STATUS_FINISH.equalsIgnoreCase(status)) {
            onAdComplete();
        }
        return true;
    }

    public void setCurrentEpisode(Episode episode) {
        mEpisode = episode;
    }

    public void setProgram(Video program) {
        mProgram = program;
    }

    /**
     * 设置全屏状态，原先不是全屏时在当前广告事件上标记全屏
     */
    public void onSetFullScreen(boolean isFullScreen) {
        if (!mIsFullScreen && mEvent != null) {
            mEvent.put("full_screen", 1);
        }
        mIsFullScreen = isFullScreen;
    }

    /**
     * Closes an event still open when a new ad starts. Progress below the total counts as stopped,
     * otherwise as finished, and the record is uploaded before state is cleared. With no open
     * event it only resets the durations.
     */
    private void checkUncompletedEvent() {
        if (mEvent == null) {
            resetEventStatus();
            return;
        }
        // For example, 8000 ms played of a 15000 ms ad sets if_stop, while 15000 of 15000 sets
        // if_finish.
        if (mCurrentDuration < mTotalDuration) {
            mEvent.put(ADVERTISE_SESSION_EVENT_PLAY_STOP, 1);
        } else {
            mEvent.put(ADVERTISE_SESSION_EVENT_PLAY_FINISH, 1);
        }
        uploadRecord(mEvent);
        resetEventStatus();
    }

    /**
     * Only logs the type; preparing neither creates nor changes the event.
     */
    public void onAdPrepare(int type) {
        LogHelper.log("onAdPrepare:", type, TAG);
    }

    public void onAdStart(Map<String, Object> extras) {
        // 各种暂停或者广告开始之前都需要检查广告事件是否已经结束，如果没有结束需要上报一个结束事件
        Integer typeObj = (Integer)extras.get(EVENT_ADVERTISE_TYPE);
        if (typeObj == null) {
            LogUtil.e(TAG, "onAdStart: get null type");
            return;
        }
        // The duration is removed from the caller's map before putAll copies it, so the raw value
        // never lands in the event; this call changes the caller's extras. A missing or
        // non-Integer duration leaves len at 0 and total_duration unset.
        Object durationObj = extras.remove(EVENT_ADVERTISE_DURATION);
        int len = 0;
        if (durationObj instanceof Integer) {
            len = (Integer)durationObj;
        }
        LogUtil.d(TAG, "onAdStart: len=" + len + ". type=" + typeObj);
        // Runs before the type check, so even a start with type 0 or less closes the previous ad's
        // event.
        checkUncompletedEvent();
        // 只上报类型大于0的广告事件
        int type = typeObj.intValue();
        if (type > 0) {
            // Progress starts at 0, which onAdStopProcess treats as started rather than cancelled.
            mCurrentDuration = 0;
            mEvent = initBasicRecord();
            mEvent.putAll(extras);
            String id = (String)extras.remove("vid");
            if (StringUtil.isNotEmpty(id)) {
                mEvent.put(ADVERTISE_SESSION_EVENT_ID, id);
            }
            mEvent.put(ADVERTISE_SESSION_EVENT_TYPE, getEventType(type));
            mEvent.put("if_launch", 1);
            mEvent.put("event_type", "event_session_start");
            mEvent.put("if_play", 1);
            // Length is kept in milliseconds for clamping progress but sent in seconds; 15000
            // becomes 15, and 15999 also becomes 15 by integer division.
            if (len > 0) {
                mTotalDuration = len;
                mEvent.put(ADVERTISE_SESSION_EVENT_TOTAL_TIME, len / 1000);
            }

            // Full-screen state is taken as it is at start; onSetFullScreen may later add the flag
            // to this same event.
            mEvent.put("full_screen", (mIsFullScreen ? 1 : 0));
            // The URL is used once so it is not carried into a later ad.
            if (StringUtil.isNotEmpty(mCurrentUrl)) {
                mEvent.put(EVENT_URL_STRING, mCurrentUrl);
                mCurrentUrl = null;
            }

            // Program and episode are read into locals once; episode data is added only when a
            // program is set.
            final Video program = mProgram;
            if (program != null) {
                mEvent.put(ADVERTISE_SESSION_EVENT_PROGRAM_ID, program.id);
                mEvent.put(ADVERTISE_SESSION_EVENT_PROGRAM_CID, program.cid);
                mEvent.put(ADVERTISE_SESSION_EVENT_PROGRAM_CATEGORY, program.categoryId);
                mEvent.put(ADVERTISE_SESSION_EVENT_PROGRAM_TITEL, program.title);
                Episode episode = mEpisode;
                if (episode != null) {
                    mEvent.put(ADVERTISE_SESSION_EVENT_PROGRAM_EPISODE, episode.index);
                }
            }
            // The start record goes to the backend and, with the same fields, to UmengUtil.report
            // as ev_advertising_play.
            uploadRecord(mEvent);
            UmengUtil.report("ev_advertising_play", UmengUtil.convertToUmengMap(mEvent));
        }
    }

    /**
     * Ignores updates when no ad is open, for non-positive times, and for times not beyond the
     * stored progress, so progress only moves forward. With a known total the time is capped: a
     * total of 15000 and a time of 16200 store 15000 and send play_duration 15. Each accepted
     * update uploads the whole event again.
     */
    public void onAdTimeChanged(long time) {
        LogUtil.d(TAG, "onAdTimeChanged time:" + time);
        HashMap<String, Object> event = mEvent;
        if (event == null || time <= 0 || mCurrentDuration >= time) return;
        long total = mTotalDuration;
        mCurrentDuration = total > 0 ? (time > total ? total : time) : time;
        event.put(ADVERTISE_SESSION_EVENT_PLAY_TIME, mCurrentDuration / 1000);
        uploadRecord(event);
    }

    public void onAdStop(Map<String, Object> extras) {
        LogUtil.d(TAG, "onAdStop");
        onAdStopProcess(extras);

    }

    /**
     * Marks the open ad finished. With a known total, the played time sent is the full length
     * rather than the last progress; then state is cleared.
     */
    public void onAdComplete() {
        LogUtil.d(TAG, "onAdComplete");
        HashMap<String, Object> event = mEvent;
        if (event == null) {
            return;
        }

        event.put("if_play", 1);
        event.put(ADVERTISE_SESSION_EVENT_PLAY_FINISH, 1);
        if (mTotalDuration > 0) {
            event.put(ADVERTISE_SESSION_EVENT_PLAY_TIME, mTotalDuration / 1000);
        }
        event.put("event_type", "event_session_end");
        uploadRecord(event);
        resetEventStatus();
    }

    /**
     * Merges the error extras into the open event, flags if_error and closes it; with no open
     * event the error is dropped.
     */
    public void onAdError(Map<String, Object> extras) {
        LogUtil.d(TAG, "onAdError");
        HashMap<String, Object> event = mEvent;
        if (event == null) {
            return;
        }
        if (extras != null) event.putAll(extras);

        event.put("if_error", 1);
        event.put("event_type", "event_session_end");
        uploadRecord(event);
        resetEventStatus();
    }

    /**
     * Closes any open event as stopped or cancelled, with no extra fields, and resets full screen
     * so a reused instance starts windowed. Any exception is printed, not thrown.
     */
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        try {
            onAdStopProcess(null);
            mIsFullScreen = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared close path for stop and destroy. A negative progress is sent as if_cancel. Otherwise
     * if_stop is sent with progress in whole seconds, so 4500 ms becomes 4.
     */
    private void onAdStopProcess(Map<String, Object> extras) {
        HashMap<String, Object> event = mEvent;
        if (event == null) {
            return;
        }
        if (extras != null) event.putAll(extras);

        if (mCurrentDuration < 0) {
            event.put(ADVERTISE_SESSION_EVENT_PLAY_CANCEL, 1);
        } else {
            event.put(ADVERTISE_SESSION_EVENT_PLAY_STOP, 1);
            event.put(ADVERTISE_SESSION_EVENT_PLAY_TIME, mCurrentDuration / 1000);
        }
        event.put("event_type", "event_session_end");
        uploadRecord(event);
        resetEventStatus();
    }

    /**
     * Null records are skipped, and backend exceptions are printed and swallowed.
     */
    private static void uploadRecord(HashMap<String, Object> record) {
        if (record != null) {
            try {
                LogUtil.v(TAG, "record is " + record);
                AlvilinApplication.getBackend().onSessionEvent(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the common part of each ad record: a session_id from the tag and current time, this
     * class's stat_id and the shared basic info. One id is made per started ad, and every later
     * upload of that ad reuses it.
     */
    private static HashMap<String, Object> initBasicRecord() {
        HashMap<String, Object> statEvent = new HashMap<String, Object>();

        StringBuilder totalRecordBuilder = LogHelper.builderOf(TAG);
        totalRecordBuilder.append(TimeService.getTime());
        statEvent.put("session_id", totalRecordBuilder.toString());
        statEvent.put("stat_id", STAT_ID);
        StatisticUtils.appendBasicInfo(statEvent);

        return statEvent;
    }

    /**
     * Maps the numeric ad type to its label. Any value outside 1 to 6 falls back to
     * ADVERTISE_EVENT_TYPE_PRE, so type 9 reports the same as type 1.
     */
    private String getEventType(int type) {
        String advertisType = "";
        switch (type) {
            case ADVERTISE_TYPE_CONNER:
                advertisType = ADVERTISE_EVENT_TYPE_CONNER;
                break;

            case ADVERTISE_TYPE_IVB:
                advertisType = ADVERTISE_EVENT_TYPE_IVB;
                break;

            case ADVERTISE_TYPE_MIDDLE:
                advertisType = ADVERTISE_EVENT_TYPE_MIDDLE;
                break;

            case ADVERTISE_TYPE_PAUSE:
                advertisType = ADVERTISE_EVENT_TYPE_PAUSE;
                break;

            case ADVERTISE_TYPE_POST:
                advertisType = ADVERTISE_EVENT_TYPE_POST;
                break;

            case ADVERTISE_TYPE_PRE:
                advertisType = ADVERTISE_EVENT_TYPE_PRE;
                break;

            default:
                advertisType = ADVERTISE_EVENT_TYPE_PRE;
                break;
        }
        return advertisType;
    }

    /**
     * Clears the open event and sets both durations back to -1; full-screen state and the stored
     * program and episode are kept.
     */
    private void resetEventStatus() {
        mEvent = null;
        mCurrentDuration = mTotalDuration = -1;
    }
}
