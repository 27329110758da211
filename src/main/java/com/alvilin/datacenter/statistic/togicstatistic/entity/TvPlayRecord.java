/*
 * Builds two JSON reports for one playback session from player events delivered as maps. One is a
 * cumulative record for the whole session; the other is a real-time record that refreshRecord
 * restarts for each upload window. onSessionEvent dispatches on event_type to handlers that write
 * timestamps, decoder history, errors and area fields into both objects. mIndexEvent holds the
 * latest unresolved pause or stuck_start event; the next continue, error or session end closes it,
 * either adding to mPauseDuration or appending a stuck_info entry. playback_duration runs from the
 * first prepared timestamp, minus accumulated pause time.
 */
package com.alvilin.datacenter.statistic.togicstatistic.entity;

import android.util.Base64;

import com.alvilin.base.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvPlayRecord extends RecordEntity {
    
    /**
     * Keys bounding the time window that one real-time record covers; refreshRecord carries the
     * old upload_end into the new upload_begin.
     */
    public static final String KEY_UPLOAD_BEGIN = "upload_begin";
    public static final String KEY_UPLOAD_END = "upload_end";
    
    //暂停或卡顿开始事件记录
    private Map<String,Object> mIndexEvent;
    //最后一次解码器记录
    private int mLastDecoder = -1;
    //播放会话ID
    private String mId;
    
    private long mLoadStartTime;
    private long mStartTime;
    
    //播放暂停时长
    private long mPauseDuration = 0L;
    //当前状态
    private int mStateCode = 1;
    /**
     * Becomes true only on the first prepared event; isValid also requires a non-empty session id.
     */
    private boolean mIsValid = false;
    
    /**
     * mRecordResult accumulates for the whole session, while mRealTimeRecord is replaced by
     * refreshRecord at each upload.
     */
    private JSONObject mRecordResult = new JSONObject();
    private JSONObject mRealTimeRecord = new JSONObject();
    private ArrayList<Integer> mDecoderList = new ArrayList<Integer>();

    /**
     * Starts a new real-time window whose begin is the previous upload_end, or the current clock
     * when that key was never set; e.g. a record ending at 5000 yields a new one with upload_begin
     * 5000. Only program_url, area and isp carry over, so stuck, error and timing fields start
     * empty.
     */
    public void refreshRecord() {
        long end = 0;
        try {
            if (mRealTimeRecord != null) {
                end = mRealTimeRecord.optLong(KEY_UPLOAD_END, System.currentTimeMillis());
            }
            mRealTimeRecord = new JSONObject();
            mRealTimeRecord.put("program_url", mRecordResult.opt("program_url"));
            mRealTimeRecord.put(KEY_UPLOAD_BEGIN, end);
            appendArea();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes area as "province/city" when both are present, either one alone otherwise, and omits
     * it when both are empty; isp is added only if non-empty. Reads from mRecordResult, which the
     * session start event fills.
     */
    private void appendArea() {
        try {
            String province = mRecordResult.optString("province");
            String city = mRecordResult.optString("city");
            String isp = mRecordResult.optString("isp");
            //append area
            if (isEmptyString(province)) {
                if (!isEmptyString(city)) {
                    mRealTimeRecord.put("area", city);
                }
            } else {
                if (!isEmptyString(city)) {
                    mRealTimeRecord.put("area", province + "/" + city);
                } else {
                    mRealTimeRecord.put("area", province);
                }
            }
            //append isp
            if (!isEmptyString(isp)) {
                mRealTimeRecord.put("isp", isp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onSessionEvent(Map<String, Object> args) {
        try {
            // session_type is dropped before any handler runs, so onEventStart does not copy it
            // into the record.
            args.remove("session_type");
            String eventType = optStringFromMap("event_type",args);
            // mId is overwritten on every event, including unknown types, so getId reflects the
            // latest event's session_id.
            mId = optStringFromMap("session_id",args);
            LogUtil.i("RecordEntity", eventType + " event:" + args);
            // Unmatched event types are only logged; an exception from a handler is printed and
            // swallowed, leaving any fields it already wrote.
            if ("event_session_start".equalsIgnoreCase(eventType)) {
                onEventStart(args);
            } else if ("prepared".equalsIgnoreCase(eventType)) {
                onEventPrepared(args);
            } else if ("event_session_end".equalsIgnoreCase(eventType)) {
                onEventSessionEnd(args);
            } else if ("decoder_change".equalsIgnoreCase(eventType)) {
                onEventDecoderChanged(args);
            } else if ("pause".equalsIgnoreCase(eventType)) {
                onEventPause(args);
            } else if ("continue".equalsIgnoreCase(eventType)) {
                onEventContinue(args);
            } else if ("stuck_start".equalsIgnoreCase(eventType)) {
                onEventStuckStart(args);
            } else if ("play_error".equalsIgnoreCase(eventType)) {
                onEventError(args);
            } else if ("session_live".equalsIgnoreCase(eventType)) {
                onEventSessionLive(args);
            } else if ("set_play_url".equalsIgnoreCase(eventType)) {
                onEventSetPlayUrl(args);
            } else if ("parse_start".equalsIgnoreCase(eventType)) {
                onEventParseStart(args);
            } else if ("load_start".equalsIgnoreCase(eventType)) {
                onEventLoadStart(args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void onEventLoadStart(Map<String, Object> args) throws JSONException {
        // Only the first load_start is kept; later ones are ignored once mLoadStartTime is
        // positive, and onEventPrepared subtracts this value to get load_duration.
        if (mLoadStartTime <= 0L) {
            mLoadStartTime = RecordEntity.optLongFromMap("time_stamp", args);
            mRecordResult.put("load_start", mLoadStartTime);
            mRealTimeRecord.put("load_start", mLoadStartTime);
        }
    }

    private void onEventParseStart(Map<String, Object> args) throws JSONException {
        // Only the first parse_start counts, and it also moves upload_begin to the parse time;
        // isRealTimeRecordValid holds such a record back until play_start or error_code appears.
        if (!mRecordResult.has("parse_start")) {
            mRecordResult.put("parse_start", RecordEntity.optLongFromMap("time_stamp", args));
            mRealTimeRecord.put("parse_start", RecordEntity.optLongFromMap("time_stamp", args));
            mRealTimeRecord.put(KEY_UPLOAD_BEGIN, RecordEntity.optLongFromMap("time_stamp", args));
        }
    }

    private void onEventSetPlayUrl(Map<String, Object> args) throws JSONException {
        // time_stamp is read with optLongFromMap before removeLongFromMap takes it out of args.
        mRealTimeRecord.put(KEY_UPLOAD_END, optLongFromMap("time_stamp", args));
        mRecordResult.put("last_update", formatDate(removeLongFromMap("time_stamp", args)));
        String playUrl = optStringFromMap("real_play_url",args);
        if (!isEmptyString(playUrl)) {
            // Base64.DEFAULT inserts line breaks into long output, and getBytes uses the platform
            // default charset.
            playUrl = Base64.encodeToString(playUrl.getBytes(), Base64.DEFAULT);
            mRecordResult.put("real_play_url", playUrl);
        }
    }

    private void onEventStart(Map<String, Object> args) throws JSONException {
        // time_stamp and event_type are stripped so only the session's descriptive fields are
        // copied into mRecordResult, which appendArea then reads.
        args.remove("time_stamp");
        args.remove("event_type");
        addFieldToRecord(mRecordResult, args);
        mRealTimeRecord.put("program_url", mRecordResult.opt("program_url"));
        appendArea();
    }
    
    private void onEventPrepared(Map<String, Object> args) throws JSONException {
        // The first prepared event fixes playback start; e.g. load_start 1000 and prepared 3500
        // give load_duration 2500. A later prepared event resets error_code to 0 and leaves timing
        // alone.
        if (!mRecordResult.has("playback_start")) {
            mStartTime = optLongFromMap("time_stamp", args);
            mRecordResult.put("playback_start", formatDate(mStartTime));
            mRecordResult.put("load_duration", mStartTime - mLoadStartTime);
            mRecordResult.put("last_update", formatDate(mStartTime));
            mRecordResult.put("play_start", mStartTime);
            mRealTimeRecord.put("play_start", mStartTime);
            mIsValid = true;
        } else {
            //已开始播放，再次就绪时错误码置 0
            mRecordResult.put("error_code", 0);
        }
    }
    
    private void onEventSessionEnd(Map<String, Object> args) throws JSONException {
        // Any open pause or stall is closed before updateDuration so a final pause is still
        // deducted; mStateCode then moves from its initial 1 to 2, which getState exposes.
        long end = optLongFromMap("time_stamp", args);
        mRecordResult.put("playback_end", formatDate(end));
        mRecordResult.put("last_update", formatDate(end));
        checkStuckState(args);
        updateDuration(args);
        mStateCode = 2;
        mRecordResult.put("end", end);
        mRealTimeRecord.put("end", end);
        mRealTimeRecord.put(KEY_UPLOAD_END, end);
    }
    
    private void onEventDecoderChanged(Map<String, Object> args) throws JSONException {
        //记录解码器信息
        int decoderType = optIntegerFromMap("decoder", args);
        // Negative values and consecutive repeats are skipped, not global duplicates; e.g. the
        // sequence 1, 1, 2, 1 records 1, 2, 1.
        if (decoderType >= 0 && decoderType != mLastDecoder) {//保存最后一次解码器返回值，忽略重复值
            mDecoderList.add(decoderType);
            mLastDecoder = decoderType;
            mRecordResult.put("decoder", decoderList2String(mDecoderList));
            mRecordResult.put("last_update", formatDate(optLongFromMap("time_stamp", args)));
            mRealTimeRecord.put(KEY_UPLOAD_END, optLongFromMap("time_stamp", args));
        }
    }
    
    private void onEventPause(Map<String, Object> args) throws JSONException {
        // A repeated pause keeps the original pause start. A pause during a stall closes the stall
        // via addStuckInfo, then the pause becomes the open event.
        if (mIndexEvent != null) {
            String indexEvent = optStringFromMap("event_type",mIndexEvent);
            if ("pause".equalsIgnoreCase(indexEvent)) {//忽略重复暂停
                return;
            } else if ("stuck_start".equalsIgnoreCase(indexEvent)){
                mRecordResult.put("last_update", formatDate(optLongFromMap("time_stamp", args)));
                mRealTimeRecord.put(KEY_UPLOAD_END, optLongFromMap("time_stamp", args));
                addStuckInfo(mIndexEvent, args);
            }
        }
        mIndexEvent = args;
    }
    
    private void onEventContinue(Map<String, Object> args) throws JSONException {
        mRecordResult.put("last_update", formatDate(optLongFromMap("time_stamp", args)));
        mRealTimeRecord.put(KEY_UPLOAD_END, optLongFromMap("time_stamp", args));
        checkStuckState(args);
    }
    
    /**
     * A stall after a pause adds the paused span to mPauseDuration; e.g. pause at 10000 and
     * stuck_start at 14000 add 4000. A repeated stuck_start keeps the earlier start. In both
     * non-repeat cases the new event becomes the open one.
     */
    private void onEventStuckStart(Map<String, Object> args) throws JSONException {
        if (mIndexEvent != null) {
            //有可能是暂停后的卡顿结束，累加暂停时长
            String indexEvent = optStringFromMap("event_type",mIndexEvent);
            if ("pause".equalsIgnoreCase(indexEvent)) {
                long pauseStart = optLongFromMap("time_stamp", mIndexEvent);
                long end = optLongFromMap("time_stamp", args);
                if (end > pauseStart) {
                    mPauseDuration += (end - pauseStart);
                    mRecordResult.put("last_update", formatDate(end));
                    mRealTimeRecord.put(KEY_UPLOAD_END, optLongFromMap("time_stamp", args));
                }
        //忽略重复卡顿
            } else if ("stuck_start".equalsIgnoreCase(indexEvent)) {
                return;
            }
        }
        mIndexEvent = args;
    }
    
    private void onEventError(Map<String, Object> args) throws JSONException {
        // Closes the open interval first. The error event then becomes an open pause, so time
        // until the next continue, stuck_start or session end is excluded from playback_duration.
        checkStuckState(args);
        //更新暂停事件开始位置
        args.put("event_type", "pause");
        mIndexEvent = args;
        mRecordResult.put("last_update", formatDate(optLongFromMap("time_stamp", args)));
        mRealTimeRecord.put(KEY_UPLOAD_END, optLongFromMap("time_stamp", args));
        mRecordResult.put("error_code", optIntegerFromMap("error_code", args));
        mRealTimeRecord.put("error_code", optIntegerFromMap("error_code", args));
    }
    
    private void onEventSessionLive(Map<String, Object> args) throws JSONException {
        // Acts as a heartbeat refreshing playback_duration, but is skipped while a pause is open
        // so paused time is not counted.
        if (mIndexEvent != null) {
            //暂停过程忽略 session_live
            String indexEvent = optStringFromMap("event_type",mIndexEvent);
            if ("pause".equalsIgnoreCase(indexEvent)) {
                return;
            }
        }
        updateDuration(args);
        mRecordResult.put("last_update", formatDate(optLongFromMap("time_stamp", args)));
        mRealTimeRecord.put(KEY_UPLOAD_END, optLongFromMap("time_stamp", args));
    }
    
    @Override
    public String record2String() {
        return mRecordResult.toString();
    }
    
    public String realtimeRecord2String() {
        return mRealTimeRecord.toString();
    }

    @Override
    public boolean isValid() {
        return mIsValid && !isEmptyString(mId);
    }
    
    /**
     * Requires that parsing has not started or has reached play_start or error_code, and that
     * playback is valid or parse_start is present; e.g. a record holding only parse_start returns
     * false.
     */
    public boolean isRealTimeRecordValid() {
        if (mRealTimeRecord == null) return false;
        boolean ret = (!mRealTimeRecord.has("parse_start") || mRealTimeRecord.has("play_start") || mRealTimeRecord.has("error_code"));
        ret = ret && (mIsValid || mRealTimeRecord.has("parse_start"));//valid, or is preparing.
        return ret;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getState() {
        return mStateCode;
    }
    
    /**
     * 检查暂停或者卡顿的情况
     * 
     * @param args
     */
    private void checkStuckState(Map<String, Object> args) {
        if (mIndexEvent != null) {
            // event_type is removed from the open event so addStuckInfo does not copy it into the
            // stuck entry; mIndexEvent is cleared afterwards in either case.
            String indexEvent = removeStringFromMap("event_type",mIndexEvent);
            if ("pause".equalsIgnoreCase(indexEvent)) {
                long pauseTime = optLongFromMap("time_stamp", args) - optLongFromMap("time_stamp", mIndexEvent);
                if (pauseTime > 0) {
                    mPauseDuration += pauseTime;
                }
            } else if ("stuck_start".equalsIgnoreCase(indexEvent)) {
                addStuckInfo(mIndexEvent,args);
            }
            mIndexEvent = null;
        }
    }
    
    private void updateDuration(Map<String, Object> args) {
        try {
            if (mStartTime > 0) {
                long duration = optLongFromMap("time_stamp", args) - mStartTime;//播放时长
                
                // Pause time is subtracted only when smaller than the raw span; e.g. start 1000,
                // event 61000 and pause 20000 give 40000. A non-positive result leaves the
                // previous playback_duration in place.
                if (mPauseDuration > 0 && duration > mPauseDuration) {//扣除暂停时长
                    duration -= mPauseDuration;
                }
                
                if (duration > 0) {
                    mRecordResult.put("playback_duration", duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void addStuckInfo(Map<String,Object> begin,Map<String,Object> end) {
        long beginTime = optLongFromMap("time_stamp",begin);
        long endTime = optLongFromMap("time_stamp",end);
        try {
            long duration = endTime - beginTime;
            // Stalls of 1500 ms or less are dropped. A kept entry holds duration, start (formatted
            // in the cumulative record, raw milliseconds in the real-time one), and the remaining
            // keys of begin, after time_stamp and session_id have been removed from that map
            // itself.
            if (duration > 1500L) {
                JSONObject stuckInfo = new JSONObject();
                stuckInfo.put("duration", duration);
                stuckInfo.put("start", formatDate(beginTime));
                JSONObject realStuckInfo = new JSONObject();
                realStuckInfo.put("duration", duration);
                realStuckInfo.put("start", beginTime);
                begin.remove("time_stamp");
                begin.remove("session_id");
                Iterator<String> iterator = begin.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    stuckInfo.put(key, begin.get(key));
                    realStuckInfo.put(key, begin.get(key));
                }
                addStuckInfo(mRecordResult, stuckInfo);
                addStuckInfo(mRealTimeRecord, realStuckInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates the stuck_info array on the first entry and appends to it afterwards.
     */
    private void addStuckInfo(JSONObject target,JSONObject stuckInfo) throws JSONException {
        JSONArray stucks = target.optJSONArray("stuck_info");
            if (stucks != null) {
                stucks.put(stuckInfo);
            } else {
                stucks = new JSONArray();
                stucks.put(stuckInfo);
                target.put("stuck_info", stucks);
            }
    }
}
