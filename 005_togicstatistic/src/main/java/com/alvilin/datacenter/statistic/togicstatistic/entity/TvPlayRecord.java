/*
 * Builds one TV playback record as a JSON object from the stream of events of a single session.
 * onSessionEvent dispatches on event_type: session start seeds the record, and prepared fixes the
 * playback start. Decoder, URL, parse and load events add fields, and session end closes the
 * record. Pause, stuck_start and play_error events are held in mIndexEvent until a later event
 * closes them; checkStuckState then adds the elapsed time to mPauseDuration or writes a stuck
 * entry. updateDuration subtracts the collected pause time from the wall time since prepared to
 * give playback_duration.
 */
package com.alvilin.datacenter.statistic.togicstatistic.entity;

import android.util.Base64;

import com.alvilin.base.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class TvPlayRecord extends RecordEntity {

    private long mStartTime; // 一期播放开始时间
    private long mLoadStartTime;// 加载开始时间
    private long mPauseDuration = 0; // 总的暂停时长 : start_time to end_time - pause
                                     // duration = stream called duration
    private int mLastDecoder = -1;// 上一次使用的解码器
    /**
     * Holds the open pause or stuck_start event until checkStuckState or a following pause or
     * stuck_start consumes it. A play_error is stored here relabelled as a pause, and null means
     * nothing is open.
     */
    private Map<String, Object> mIndexEvent;// 当前最新的索引事件
    private String mId;
    private int mStateCode = STATE_LIVE;// status code
    private JSONObject mRecordResult = new JSONObject();
    private ArrayList<Integer> mDecoderList = new ArrayList<Integer>();
    private boolean mIsValid = false;

    @Override
    public void onSessionEvent(Map<String, Object> records) {
        try {
            records.remove(KEY_SESSION_TYPE);// remove session_type field
            String eventType = optStringFromMap(KEY_EVENT_TYPE, records);
            // The id is read again from every event. An event without session_id sets mId to "",
            // which makes isValid false until a later event supplies an id.
            mId = optStringFromMap(KEY_SESSION_ID, records);
            LogUtil.i(TAG, eventType + " event:" + records);
            // check the event is play start ..
            if (EVENT_SESSION_START.equalsIgnoreCase(eventType)) {
                // Timestamp and event type are dropped so that the copied fields (session_id and
                // any extra fields) describe the session rather than this one event.
                records.remove(KEY_TIME_STAMP);
                records.remove(KEY_EVENT_TYPE);
                // put null to json for field order 
                mRecordResult.put(RecordEntity.KEY_END, JSONObject.NULL);
                mRecordResult.put(RecordEntity.KEY_PARSE_START, JSONObject.NULL);
                mRecordResult.put(RecordEntity.KEY_LOAD_START, JSONObject.NULL);
                mRecordResult.put(RecordEntity.KEY_PLAY_START, JSONObject.NULL);
                mRecordResult.put(KEY_ERROR_CODE, ERROR_CODE_NORMAL);
                addFieldToRecord(mRecordResult, records);
                return;
            } else if (EVENT_PREPARED.equalsIgnoreCase(eventType)) {
                // Only the first prepared sets the start. Later ones, for example after a
                // play_error, only reset error_code to 0.
                if (!mRecordResult.has(RecordEntity.KEY_PLAYBACK_START)) {
                    mStartTime = optLongFromMap(KEY_TIME_STAMP, records);
                    mRecordResult.put(KEY_PLAYBACK_START, formatDate(mStartTime));
                    // If no load_start has arrived, mLoadStartTime is still 0 and load_duration
                    // equals the prepared timestamp itself.
                    mRecordResult.put(KEY_LOAD_DURATION, mStartTime - mLoadStartTime);
                    mRecordResult.put(KEY_LAST_UPDATE, formatDate(mStartTime));
                    mRecordResult.put(KEY_PLAY_START, mStartTime);
                    mIsValid = true;
                } else {
                    mRecordResult.put(KEY_ERROR_CODE, ERROR_CODE_NORMAL);
                }
                return;
            } else if (EVENT_SESSION_END.equalsIgnoreCase(eventType)) {
                long endTime = optLongFromMap(KEY_TIME_STAMP, records);
                mRecordResult.put(KEY_PLAYBACK_END, formatDate(endTime));
                mRecordResult.put(KEY_LAST_UPDATE, formatDate(endTime));
                // The open interval is closed before updateDuration runs, so a trailing pause is
                // subtracted. Example: prepared at 1000, pause at 5000 and end at 8000;
                // checkStuckState adds 3000 to the 7000 elapsed, giving playback_duration 4000.
                checkStuckState(records);
                updateDuration(records);
                mStateCode = STATE_END;
                mRecordResult.put(KEY_END, endTime);
                return;
            } else if (EVENT_CHANGE_DECODER.equalsIgnoreCase(eventType)) { 
                int decoder = optIntegerFromMap(KEY_DECODER, records);
                // Negative values, including the -1 default for a missing decoder, are ignored.
                // Only back-to-back repeats are dropped, so the sequence 1, 2, 1 is listed as
                // "1|2|1".
                if (decoder >= 0 && decoder != mLastDecoder) {
                    mDecoderList.add(decoder);
                    mLastDecoder = decoder;
                    mRecordResult.put(KEY_DECODER, decoderList2String(mDecoderList));
                    mRecordResult.put(KEY_LAST_UPDATE,
                            formatDate(optLongFromMap(KEY_TIME_STAMP, records)));
                }
                return;
            } else if (EVENT_PAUSE.equalsIgnoreCase(eventType)) {
                if (mIndexEvent != null) {
                    // if the last event is pause event ,then double paused ..
                    String lastEvent = optStringFromMap(KEY_EVENT_TYPE, mIndexEvent);
                    // Keeping the first pause means the pause interval is measured from the
                    // earliest pause.
                    if (EVENT_PAUSE.equalsIgnoreCase(lastEvent)) {
                        return;
                    } else if (EVENT_STUCK_START.equalsIgnoreCase(lastEvent)) {
                        mRecordResult.put(KEY_LAST_UPDATE,
                                formatDate(optLongFromMap(KEY_TIME_STAMP, records)));
                        // A stuck ended by a pause is recorded, and the pause then becomes the
                        // open event. The stuck event's event_type is still present here, so it is
                        // copied into the stuck entry.
                        addStuckInfo(mRecordResult, mIndexEvent, records);
                    }
                }
                mIndexEvent = records;
                return;
            } else if (EVENT_CONTINUE.equalsIgnoreCase(eventType)) {
                mRecordResult.put(KEY_LAST_UPDATE,
                        formatDate(optLongFromMap(KEY_TIME_STAMP, records)));
                checkStuckState(records);
                return;
            } else if (EVENT_STUCK_START.equalsIgnoreCase(eventType)) {
                if (mIndexEvent != null) {
                    String lastUpEvent = optStringFromMap(KEY_EVENT_TYPE, mIndexEvent);
                    if (EVENT_PAUSE.equalsIgnoreCase(lastUpEvent)) {
                        // The time from the pause to the stuck counts as pause time. The stuck
                        // then replaces the pause as the open event, so its own length goes to
                        // stuck_info later.
                        long startTime = optLongFromMap(KEY_TIME_STAMP, mIndexEvent);
                        long endTime = optLongFromMap(KEY_TIME_STAMP, records);
                        // check the start time and end time : something error
                        if (endTime > startTime) {
                            mPauseDuration += (endTime - startTime);
                            mRecordResult.put(KEY_LAST_UPDATE, formatDate(endTime));
                        }
                    } else if (EVENT_STUCK_START.equalsIgnoreCase(lastUpEvent)) {
                        // double stuck_start, just return.
                        return;
                    }
                }
                mIndexEvent = records;
                return;
            } else if (EVENT_PLAY_ERROR.equalsIgnoreCase(eventType)) {
                // Any open pause or stuck is closed at the error's timestamp before the error
                // becomes the open event.
                checkStuckState(records);
                // for checking the play error, add an index event.
                records.put(KEY_EVENT_TYPE, EVENT_PAUSE);
                mIndexEvent = records;
                // just add end time in last update time field.
                mRecordResult.put(KEY_LAST_UPDATE,
                        formatDate(optLongFromMap(KEY_TIME_STAMP, records)));
                // just add error code, no error message
                mRecordResult.put(KEY_ERROR_CODE, optIntegerFromMap(KEY_ERROR_CODE, records));
                return;
            } else if (EVENT_SESSION_LIVE.equalsIgnoreCase(eventType)) {
                if (mIndexEvent != null) {
                    // if the last event is pause event ,then return ..
                    String lastEvent = optStringFromMap(KEY_EVENT_TYPE, mIndexEvent);
                    // While a pause is open, live events leave playback_duration unchanged.
                    // Otherwise the duration is refreshed up to this event, and an open stuck
                    // stays open.
                    if (EVENT_PAUSE.equalsIgnoreCase(lastEvent)) {
                        return;
                    }
                }
                updateDuration(records);
                mRecordResult.put(KEY_LAST_UPDATE,
                        formatDate(optLongFromMap(KEY_TIME_STAMP, records)));
                return;
            } else if (EVENT_SET_PLAY_URL.equalsIgnoreCase(eventType)) {
                // removeLongFromMap takes time_stamp out of the event map, while the other
                // branches only read it.
                mRecordResult.put(KEY_LAST_UPDATE,
                        formatDate(removeLongFromMap(KEY_TIME_STAMP, records)));
                String realPlayURL = optStringFromMap(KEY_REAL_PLAY_URL, records);
                if (!RecordEntity.isEmptyString(realPlayURL)) {
                    mRecordResult.put(KEY_REAL_PLAY_URL,
                            Base64.encodeToString(realPlayURL.getBytes(), Base64.DEFAULT));
                }
                return;
            } else if (EVENT_PARSE_START.equalsIgnoreCase(eventType)) {
                // Only the first parse_start is kept, because the placeholder is JSONObject.NULL
                // only until it is set. A missing key also matches, because JSONObject.NULL equals
                // null.
                if (JSONObject.NULL.equals(mRecordResult.opt(KEY_PARSE_START))) {
                    mRecordResult.put(KEY_PARSE_START, optLongFromMap(KEY_TIME_STAMP, records));
                }
            } else if (EVENT_LOAD_START.equalsIgnoreCase(eventType)) {
                // The first load_start is kept. A missing timestamp stores -1, which still lets a
                // later load_start overwrite it.
                if (mLoadStartTime <= 0) {
                    mLoadStartTime = optLongFromMap(KEY_TIME_STAMP, records);
                    mRecordResult.put(KEY_LOAD_START, mLoadStartTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String record2String() {
        return mRecordResult.toString();
    }

    @Override
    public boolean isValid() {
        // Valid only once a prepared event has been handled and the latest event carried a
        // non-empty session id.
        return mIsValid && !isEmptyString(mId);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getState() {
        return mStateCode;
    }

    private void checkStuckState(Map<String, Object> records) {
        if (mIndexEvent != null) {
            // event_type is removed from the open event so that addStuckInfo does not copy it into
            // the stuck entry.
            String lastEvent = removeStringFromMap(KEY_EVENT_TYPE, mIndexEvent);
            if (EVENT_PAUSE.equalsIgnoreCase(lastEvent)) {
                long startTime = optLongFromMap(KEY_TIME_STAMP, records);
                long pauseStartTime = optLongFromMap(KEY_TIME_STAMP, mIndexEvent);
                long duration = startTime - pauseStartTime;
                // Timestamps out of order give a gap of zero or less, which is not counted.
                if (duration > 0) {
                    mPauseDuration += duration;
                }
            } else if (EVENT_STUCK_START.equalsIgnoreCase(lastEvent)) {
                addStuckInfo(mRecordResult, mIndexEvent, records);
            }
            // The interval is consumed in every case, so a second continue after a single pause
            // adds nothing.
            mIndexEvent = null;
        }
    }

    /**
     * check is the pause duration is valid , update playback duration
     */
    private void updateDuration(Map<String, Object> records) {
        try {
            // Before prepared, mStartTime is 0 and nothing is written.
            if (mStartTime > 0) {
                long endTime = optLongFromMap(KEY_TIME_STAMP, records);
                long duration = endTime - mStartTime;
                // Pause time is subtracted only when it is smaller than the elapsed time. Example:
                // start 1000, end 11000 and pause 4000 give 6000; a pause of 10000 or more leaves
                // the full 10000.
                if (mPauseDuration > 0 && duration > mPauseDuration) {
                    // 除去暂停播放的时长
                    duration -= mPauseDuration;
                }
                if (duration > 0) {
                    mRecordResult.put(KEY_PLAYBACK_DURATION, duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
