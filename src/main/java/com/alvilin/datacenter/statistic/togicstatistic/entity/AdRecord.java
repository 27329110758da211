/*
 * Builds one ad session's statistics as a JSON object from a stream of event maps passed to
 * onSessionEvent. A start event stores its timestamp and copies the map's remaining entries into
 * the JSON. An end event adds the elapsed time under KEY_DURATION and switches the state to
 * STATE_END, which is what makes isValid true. record2String hands the JSON text to storage, keyed
 * by the session id taken from each event.
 */
package com.alvilin.datacenter.statistic.togicstatistic.entity;

import com.alvilin.base.util.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class AdRecord extends RecordEntity{

    private String mId;
    /**
     * Accumulates copied start-event fields plus the duration; its text is the stored content.
     */
    private JSONObject mRecordResult;
    /**
     * Starts live and only moves to STATE_END on an end event; it never returns to live.
     */
    private int mStateCode = STATE_LIVE;
    /**
     * Stays 0 until a start event arrives, and becomes -1 if that event has no Long timestamp.
     */
    private long mStartTime;
    
    public AdRecord() {
        mRecordResult = new JSONObject();
    }
    
    @Override
    public String record2String() {
        return mRecordResult.toString();
    }

    @Override
    public boolean isValid() {
        return mStateCode == STATE_END;
    }

    @Override
    public void onSessionEvent(Map<String, Object> data) {
        try {
            // Removes the entry from the caller's map, so the caller sees its map changed and
            // session_type is not copied into the JSON.
            data.remove(KEY_SESSION_TYPE);
            // Read without removal, so session_id stays in the map and is copied into the JSON on
            // a start event; a missing id sets mId to "".
            mId = optStringFromMap(KEY_SESSION_ID, data);
            String eventType = removeStringFromMap(KEY_EVENT_TYPE, data);
            LogUtil.i(TAG, eventType + " event:" + data);
            if(EVENT_SESSION_START.equalsIgnoreCase(eventType)){
                // The timestamp is removed so it is not copied as a field; only the remaining
                // entries reach addFieldToRecord.
                mStartTime = removeLongFromMap(KEY_TIME_STAMP, data);
                addFieldToRecord(mRecordResult, data);
            }else if(EVENT_SESSION_END.equalsIgnoreCase(eventType)) {
                long endTime = optLongFromMap(KEY_TIME_STAMP, data);
                // Skips the duration when the end stamp is missing (-1) or not after the start;
                // for example, start 1000 and end 4000 write 3000.
                if(endTime > mStartTime) {
                    mRecordResult.put(KEY_DURATION, endTime-mStartTime);
                }
                // Set even when no duration was written, so a session with bad timestamps still
                // counts as valid.
                mStateCode = STATE_END;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getState() {
        return mStateCode;
    }

}
