/*
 * Base type for statistic records. A subclass receives event maps through onSessionEvent and
 * accumulates fields. It exposes an id, a serialized string, a state and a validity flag, which
 * the database layer reads. Shared map keys, session and event names and state constants live
 * here. So do static readers that pull typed values out of an event map with fallback defaults.
 * The remove variants consume keys, so a subclass can take what it needs and then copy the rest
 * with addFieldToRecord.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class RecordEntity {

    /**
     * SESSION_STARTUP_SET holds the same text as ClickRecord's fixed startup id.
     */
    public static final String KEY_SESSION_TYPE = "session_type";
    public static final String KEY_SESSION_ID = "session_id";

    public static final String SESSION_STARTUP_SET = "startup_set";
    public static final String SESSION_RECOMMEND = "recommend";
    public static final String SESSION_SEARCH = "search";
    public static final String SESSION_AD_COUNT = "ad_count";

    public static final String SESSION_VIDEO_URL_PARSE = "video_url_parse";
    public static final String SESSION_VIDEO_PLAY = "video_play";

    public static final String SESSION_TV_PLAY = "tv_play";

    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String EVENT_SESSION_START = "event_session_start";
    protected static final String EVENT_SESSION_END = "event_session_end";

    protected static final String KEY_PARSER_LIST = "parser_list";
    protected static final String KEY_PARSER_NAME = "parser_name";
    protected static final String KEY_AREA = "area";
    protected static final String KEY_DECODER = "decoder";
    protected static final String KEY_DURATION = "duration";
    public static final String KEY_DEFINITION = "definition";
    public static final String KEY_PROGRAM_ID = "program_id";
    protected static final String KEY_PARSER_MODE = "parser_mode";
    public static final String KEY_PROGRAM_URL = "program_url";
    public static final String KEY_REAL_PLAY_URL = "real_play_url";
    protected static final String KEY_PLAYBACK_START = "playback_start";
    public static final String KEY_PLAYBACK_END = "playback_end";
    protected static final String KEY_PLAYBACK_DURATION = "playback_duration";
    public static final String KEY_PROGRAM_DURATION = "program_duration";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_URL_INFO = "url_info";
    public static final String KEY_MODEL = "model";
    public static final String KEY_REGION = "region";
    public static final String KEY_ISP = "isp";

    public static final int ERROR_CODE_NORMAL = 0;
    public static final int RESULT_CODE_ERROR = 501;

    public static final String KEY_JIANPIN = "jianpin";

    public static final String KEY_QUANPIN = "quanpin";

    // 视频播放链接URL
    public static final String KEY_PARSE_START = "parse_start";
    protected static final String KEY_PARSE_RESULT = "parse_result";
    protected static final String KEY_PARSE_DURATION = "parse_duration";
    public static final String KEY_LOAD_START = "load_start";
    protected static final String KEY_LOAD_RESULT = "load_result";
    protected static final String KEY_LOAD_DURATION = "load_duration";

    protected static final String KEY_STUCK_INFO = "stuck_info";
    protected static final String KEY_STUCK_START = "start";
    protected static final String KEY_STUCK_DURATION = "duration";

    protected static final String KEY_TIME_STAMP = "time_stamp";

    public static final String KEY_LAST_UPDATE = "last_update";

    protected static final String TAG = "RecordEntity";

    protected static final int STUCK_VALID_DURATION = 1500;

    protected static final String KEY_LOCAL_PROVINCE = "province";
    protected static final String KEY_LOCAL_CITY = "city";

    // 视频解析事件定义
    protected static final String EVENT_PARSE_START = "parse_start";
    protected static final String EVENT_PARSER_START_PARSE = "parser_start_parse";
    protected static final String EVENT_PARSER_END_PARSE = "parser_end_parse";
    protected static final String EVENT_PARSE_END = "parse_end";

    // 视频播放事件加载
    protected static final String EVENT_LOAD_START = "load_start";
    protected static final String EVENT_LOAD_END = "load_end";

    // 视频播放事件卡顿
    public static final String EVENT_PREPARED = "prepared";
    public static final String EVENT_STUCK_START = "stuck_start";
    // 视频播放事件播放连续
    public static final String EVENT_CONTINUE = "continue";
    // 视频播放事件暂停播放
    public static final String EVENT_PAUSE = "pause";
    // 视频播放解码器或者来源切换事件
    public static final String EVENT_CHANGE_DECODER = "decoder_change";
    public static final String EVENT_CHANGE_SOURCE = "source_change";
    // 视频播放事件播放错误
    public static final String EVENT_PLAY_ERROR = "play_error";

    // 电视直播事件定义
    public static final String EVENT_SET_PLAY_URL = "set_play_url";
    public static final String EVENT_SESSION_LIVE = "session_live";

    /**
     * 记录状态
     */
    // 进行中状态常量
    public static final int STATE_LIVE = 0x01;
    // 结束状态常量
    public static final int STATE_END = 0x02;

    /**
     * Implementations may remove keys from the map they receive, as ClickRecord does.
     */
    public abstract void onSessionEvent(Map<String, Object> eventMap);

    /**
     * StatisticIO stores this text in the content column.
     */
    public abstract String record2String();

    /**
     * StatisticIO stores this in the id column and matches existing rows by it.
     */
    public abstract String getId();

    public abstract int getState();

    public abstract boolean isValid();

    /**
     * Null and "" count as empty; whitespace such as " " does not.
     */
    public static boolean isEmptyString(String str) {
        return  null == str || str.length() == 0;
    }

    /**
     * The same reference, including two nulls, is equal, and null matches "". Otherwise the
     * comparison ignores case, so "ABC" equals "abc" while "abc" and null differ.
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

    /**
     * A new formatter is built on each call using the default time zone, so 0 gives "1970-01-01
     * 00:00:00" only on a UTC device.
     */
    public static String formatDate(long currentTimeMillis){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(currentTimeMillis));
    }

    /**
     * Reads without removing. Returns "" for an empty key, a null map, an absent key or a
     * non-String value such as Integer 5.
     */
    public static String optStringFromMap(String key, Map<String, Object> dataMap) {
        if (isEmptyString(key) || null == dataMap || !dataMap.containsKey(key)) {
            return "";
        }

        String result = "";
        Object value = dataMap.get(key);
        if (value instanceof String) {
            result = (String) value;
        }

        return result;
    }

    /**
     * Same defaults as optStringFromMap, but the entry is removed whenever the key exists, even
     * when its value is not a String and "" is returned.
     */
    public static String removeStringFromMap(String key, Map<String, Object> dataMap) {
        if (isEmptyString(key) || null == dataMap || !dataMap.containsKey(key)) {
            return "";
        }

        String result = "";
        Object value = dataMap.remove(key);
        if (value instanceof String) {
            result = (String) value;
        }

        return result;
    }

    /**
     * Only a boxed Long counts: Integer 5 under the key yields -1, as do an absent key and a null
     * map. A stored -1L therefore looks the same as a miss.
     */
    public static Long optLongFromMap(String key, Map<String, Object> dataMap) {
        if (isEmptyString(key) || null == dataMap || !dataMap.containsKey(key)) {
            return -1L;
        }

        Long result = -1L;
        Object value = dataMap.get(key);
        if (value instanceof Long) {
            result = (Long) value;
        }

        return result;
    }

    /**
     * Removes the entry whenever the key is present, then returns it only if it is a Long, else
     * -1.
     */
    public static Long removeLongFromMap(String key, Map<String, Object> dataMap) {
        if (isEmptyString(key) || null == dataMap || !dataMap.containsKey(key)) {
            return -1L;
        }

        Long result = -1L;
        Object value = dataMap.remove(key);
        if (value instanceof Long) {
            result = (Long) value;
        }

        return result;
    }

    /**
     * Needs a boxed Integer: a Long 5L under the key yields -1.
     */
    public static Integer optIntegerFromMap(String key, Map<String, Object> dataMap) {
        if (isEmptyString(key) || null == dataMap || !dataMap.containsKey(key)) {
            return -1;
        }

        Integer result = -1;
        Object value = dataMap.get(key);
        if (value instanceof Integer) {
            result = (Integer) value;
        }

        return result;
    }

    /**
     * Removing counterpart of optIntegerFromMap, with the same -1 default; the entry is gone even
     * when the type does not match.
     */
    public static Integer removeIntegerFromMap(String key, Map<String, Object> dataMap) {
        if (isEmptyString(key) || null == dataMap || !dataMap.containsKey(key)) {
            return -1;
        }

        Integer result = -1;
        Object value = dataMap.remove(key);
        if (value instanceof Integer) {
            result = (Integer) value;
        }

        return result;
    }

    /**
     * Joins the values with "|" and no trailing separator. For example, [1, 2, 3] gives "1|2|3",
     * [7] gives "7" and an empty list gives "".
     */
    protected String decoderList2String(List<Integer> decoderList) {
        StringBuilder result = new StringBuilder();
        if (!decoderList.isEmpty()) {
            final int size = decoderList.size();
            final int lastPos = size - 1;
            for (int i = 0; i < size; i++) {
                if (i != lastPos) {
                    result.append(decoderList.get(i)).append("|");
                } else {
                    result.append(decoderList.get(i));
                }
            }
        }
        return result.toString();
    }

    /**
     * Copies every entry still in the map into the JSON object, overwriting keys of the same name.
     * A put that throws stops the loop, and the entries already copied stay in place.
     */
    protected void addFieldToRecord(JSONObject recordJson, Map<String, Object> eventMap) {
        try {
            for (String fieldKey : eventMap.keySet()) {
                recordJson.put(fieldKey, eventMap.get(fieldKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
