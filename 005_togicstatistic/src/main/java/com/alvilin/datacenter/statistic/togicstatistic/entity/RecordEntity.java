/*
 * Base type for one statistics session record, together with the shared key names, event names and
 * map helpers its subclasses use. A subclass receives each raw event as a mutable Map through
 * onSessionEvent and folds it into its own state. It exposes the result as a string through
 * record2String, with getId and getState used to store and track the record. The static opt/remove
 * helpers read typed values from event maps with fixed defaults, so callers never get null for a
 * missing or mistyped field. addStuckInfo turns a pair of start and end events into a stuck_info
 * entry when the gap between them is long enough.
 */
package com.alvilin.datacenter.statistic.togicstatistic.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RecordEntity {
    protected static final String TAG = "RecordEntity";
    /**
     * TvPlayRecord starts at STATE_LIVE and switches to STATE_END when it handles
     * EVENT_SESSION_END.
     */
    public static final int STATE_LIVE = 1;
    public static final int STATE_END = 2;

    public static final String EVENT_PREPARED = "prepared";
    public static final String EVENT_CONTINUE = "continue";
    public static final String EVENT_PAUSE = "pause";
    public static final String EVENT_PLAY_ERROR = "play_error";
    public static final String EVENT_STUCK_START = "stuck_start";
    public static final String EVENT_CHANGE_DECODER = "decoder_change";
    public static final String EVENT_CHANGE_SOURCE = "source_change";
    public static final String EVENT_SET_PLAY_URL = "set_play_url";
    public static final String EVENT_SESSION_LIVE = "session_live";

    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_SESSION_ID = "session_id";

    protected static final String EVENT_LOAD_START = "load_start";
    protected static final String EVENT_LOAD_END = "load_end";
    protected static final String EVENT_PARSE_START = "parse_start";
    protected static final String EVENT_PARSE_END = "parse_end";
    protected static final String EVENT_PARSER_START_PARSE = "parser_start_parse";
    protected static final String EVENT_PARSER_END_PARSE = "parser_end_parse";

    public static final String EVENT_SESSION_START = "event_session_start";
    protected static final String EVENT_SESSION_END = "event_session_end";

    public static final String SESSION_VIDEO_URL_PARSE = "video_url_parse";
    public static final String SESSION_VIDEO_PLAY = "video_play";
    public static final String SESSION_TV_PLAY = "tv_play";

    public static final String KEY_END = "end";

    /**
     * Some key names share a string with an event name, e.g. KEY_LOAD_START and EVENT_LOAD_START
     * are both "load_start". Which meaning applies depends on whether the string is compared with
     * event_type or used as a field key.
     */
    public static final String KEY_LOAD_START = "load_start";
    public static final String KEY_PLAY_START = "play_start";
    public static final String KEY_PARSE_START = "parse_start";
    protected static final String KEY_PLAYBACK_START = "playback_start";
    public static final String KEY_PLAYBACK_END = "playback_end";

    public static final String KEY_ERROR_CODE = "error_code";
    protected static final String KEY_DECODER = "decoder";
    public static final String KEY_LAST_UPDATE = "last_update";
    protected static final String KEY_PLAYBACK_DURATION = "playback_duration";
    protected static final String KEY_LOAD_DURATION = "load_duration"; // load end - load
                                                                       // start
    protected static final String KEY_PARSER_LIST = "parser_list";
    protected static final String KEY_PARSER_NAME = "parser_name";
    protected static final String KEY_PARSER_MODE = "parser_mode";
    public static final String KEY_REAL_PLAY_URL = "real_play_url";
    protected static final String KEY_PARSE_RESULT = "parse_result";
    protected static final String KEY_LOAD_RESULT = "load_result";
    public static final String KEY_URL_INFO = "url_info";

    protected static final String KEY_TIME_STAMP = "time_stamp";
    protected static final String KEY_PARSE_DURATION = "parse_duration";

    /** stuck info */
    protected static final String KEY_STUCK_INFO = "stuck_info";
    protected static final String KEY_STUCK_START = "start";
    protected static final String KEY_STUCK_DURATION = "duration";
    /**
     * Minimum gap that addStuckInfo needs before it records a stuck, in the same millisecond units
     * as the time_stamp values passed to formatDate. A gap of exactly 1500 is not recorded.
     */
    protected static final int STUCK_VALID_DURATION = 1500;

    public static final String KEY_SESSION_TYPE = "session_type";
    public static final String KEY_PROGRAM_URL = "program_url";
    public static final String KEY_PROGRAM_ID = "program_id";
    public static final String KEY_DEFINITION = "definition";
    public static final String KEY_PROGRAM_DURATION = "program_duration";

    public static final int ERROR_CODE_NORMAL = 0;
    public static final int RESULT_CODE_ERROR = 501;

    public static boolean isEmptyString(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Two references to the same object, including two nulls, are equal, and null and "" count as
     * equal to each other. Otherwise case is ignored, so "Pause" equals "pause".
     */
    public static boolean isEqualsString(String str1, String str2) {
        if (str1 == str2) {
            return true;
        }
        if (isEmptyString(str1)) {
            return isEmptyString(str2);
        }
        return str1.equalsIgnoreCase(str2);
    }

    public static String formatDate(long timestamp) {
        // A new formatter is built on each call. The output uses the device's default time zone,
        // so the same timestamp prints differently under different zone settings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timestamp);
        return formatter.format(date);
    }

    /**
     * Returns "" rather than null in each of these cases: the key is empty, the map is null, the
     * key is absent, or the stored value is not a String (including a stored null).
     */
    public static String optStringFromMap(String key,
            Map<String, Object> dataMap) {
        String value = "";
        if (!RecordEntity.isEmptyString(key)) {
            if (dataMap != null && dataMap.containsKey(key)) {
                Object obj = dataMap.get(key);
                value = obj instanceof String ? (String) obj : "";
            }
        }
        return value;
    }

    public static String removeStringFromMap(String key,
            Map<String, Object> dataMap) {
        // The entry is removed whenever the key exists, even when its value is not a String and ""
        // is returned.
        String value = "";
        if (!RecordEntity.isEmptyString(key)) {
            if (dataMap != null && dataMap.containsKey(key)) {
                Object obj = dataMap.remove(key);
                value = obj instanceof String ? (String) obj : "";
            }
        }
        return value;
    }

    public static Long optLongFromMap(String key, Map<String, Object> dataMap) {
        // -1 is the result in every failure case. The stored value must be a boxed Long, so an
        // Integer under the key also gives -1 instead of being widened.
        Long value = Long.valueOf(-1);
        if (!RecordEntity.isEmptyString(key)) {
            if (dataMap != null && dataMap.containsKey(key)) {
                Object obj = dataMap.get(key);
                value = obj instanceof Long ? (Long) obj : Long.valueOf(-1);
            }
        }
        return value;
    }

    public static Long removeLongFromMap(String key, Map<String, Object> dataMap) {
        Long value = Long.valueOf(-1);
        if (!RecordEntity.isEmptyString(key)) {
            if (dataMap != null && dataMap.containsKey(key)) {
                Object obj = dataMap.remove(key);
                value = obj instanceof Long ? (Long) obj : Long.valueOf(-1);
            }
        }
        return value;
    }

    public static Integer optIntegerFromMap(String key,
            Map<String, Object> dataMap) {
        // Works like optLongFromMap but for Integer values, so a Long stored under the key gives
        // -1.
        Integer value = -1;
        if (!RecordEntity.isEmptyString(key)) {
            if (dataMap != null && dataMap.containsKey(key)) {
                Object obj = dataMap.get(key);
                value = obj instanceof Integer ? (Integer) obj : -1;
            }
        }
        return value;
    }

    public static Integer removeIntegerFromMap(String key,
            Map<String, Object> dataMap) {
        Integer value = -1;
        if (!RecordEntity.isEmptyString(key)) {
            if (dataMap != null && dataMap.containsKey(key)) {
                Object obj = dataMap.remove(key);
                value = obj instanceof Integer ? (Integer) obj : -1;
            }
        }
        return value;
    }

    /**
     * Joins the values with "|" and adds no trailing separator, e.g. [1, 3, 1] becomes "1|3|1". An
     * empty list gives "", and the list must not be null.
     */
    protected String decoderList2String(List<Integer> mDecoderList) {
        StringBuilder decoderInfo = new StringBuilder();
        if (!mDecoderList.isEmpty()) {
            int lastPosition = mDecoderList.size() - 1;
            for (int i = 0, len = mDecoderList.size(); i < len; i++) {
                if (i != lastPosition) {
                    decoderInfo.append(mDecoderList.get(i)).append("|");
                } else {
                    decoderInfo.append(mDecoderList.get(i));
                }
            }
        }
        return decoderInfo.toString();
    }

    protected void addFieldToRecord(JSONObject record,
            Map<String, Object> eventMap) {
        try {
            // Copies each entry of the map as it is. If a put fails the loop stops, and the
            // entries copied before the failure stay in the record.
            for (String key : eventMap.keySet()) {
                record.put(key, eventMap.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * add stuck info (duration & start time) to the record when the time
     * between the two events is longer than STUCK_VALID_DURATION.
     * 
     * @param record
     *            result.
     * @param pauseEvent
     *            the event that starts the stuck, its remaining fields are
     *            copied into the stuck info.
     * @param resumeEvent
     *            the event that ends the stuck.
     */
    protected void addStuckInfo(JSONObject record,
            Map<String, Object> pauseEvent,
            Map<String, Object> resumeEvent) {
        // A missing or non-Long time_stamp reads as -1, and the duration is then computed from
        // that default.
        long startTime = RecordEntity.optLongFromMap(
                RecordEntity.KEY_TIME_STAMP, pauseEvent);
        long endTime = RecordEntity.optLongFromMap(
                RecordEntity.KEY_TIME_STAMP, resumeEvent);
        try {
            long duration = endTime - startTime;
            // Example: a pause at 10000 and a resume at 12000 give 2000, which exceeds 1500, so an
            // entry is added with start formatDate(10000). A resume at 11500 gives exactly 1500
            // and adds nothing.
            if (duration > STUCK_VALID_DURATION) {
                JSONObject stuckEntry = new JSONObject();
                stuckEntry.put(RecordEntity.KEY_STUCK_DURATION, duration);
                stuckEntry.put(RecordEntity.KEY_STUCK_START,
                        RecordEntity.formatDate(startTime));
                // remove timestamp & sessionId
                pauseEvent.remove(RecordEntity.KEY_TIME_STAMP);
                pauseEvent.remove(RecordEntity.KEY_SESSION_ID);
                // The start event map is changed in place: it loses time_stamp and session_id.
                // Every field left in it, including event_type if still present, becomes part of
                // the stuck entry.
                for (String key : pauseEvent.keySet()) {
                    stuckEntry.put(key, pauseEvent.get(key));
                }
                JSONArray stuckArray = record
                        .optJSONArray(RecordEntity.KEY_STUCK_INFO);
                // The array is created on the first recorded stuck and appended to after that, so
                // entries keep the order in which the stucks ended.
                if (stuckArray != null) {
                    stuckArray.put(stuckEntry);
                } else {
                    stuckArray = new JSONArray();
                    stuckArray.put(stuckEntry);
                    record.put(RecordEntity.KEY_STUCK_INFO, stuckArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives one raw event map. TvPlayRecord removes fields from that map and may keep a
     * reference to it as its pending event.
     */
    public abstract void onSessionEvent(Map<String, Object> records);

    /**
     * StatisticIO stores this string in the content column.
     */
    public abstract String record2String();

    public abstract boolean isValid();

    /**
     * StatisticIO uses this value as the row's primary key.
     */
    public abstract String getId();

    public abstract int getState();

}
