/*
 * Base type for statistic records that defines the session types, event names and JSON and
 * database key strings shared by subclasses and callers, together with the two states STATE_LIVE
 * and STATE_END. Subclasses fold event maps into their own state in onSessionEvent. They expose
 * the text StatisticIO stores through record2String and the row id through getId. The static opt
 * and remove helpers pull typed values out of event maps with fixed defaults. The remove variants
 * also delete the entry, so a later addFieldToRecord copy leaves it out, while decoderList2String
 * and formatDate build text fields.
 */
package com.alvilin.datacenter.statistic.togicstatistic.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class RecordEntity {
    /**
     * Shared by subclasses for logging; AdRecord logs under this tag.
     */
    protected static final String TAG = "RecordEntity";
    
    /**
     * A record starts live and is moved to STATE_END when its session ends, as AdRecord does in
     * onSessionEvent.
     */
    public static final int STATE_LIVE = 1;
    public static final int STATE_END = 2;
    
    
    //---------  session_type ---------
    /**
     * session 标识： 进入直播  
     */
    public static final String SESSION_TV_PLAY = "tv_play";
    /**
     * session 标识： 视频  
     */
    public static final String SESSION_VIDEO_PLAY = "video_play";
    /**
     * session 标识： 广告  
     */
    public static final String SESSION_AD_COUNT = "ad_count";
    
    /**
     * session 标识： 视频地址解析  
     */
    public static final String SESSION_VIDEO_URL_PARSE = "video_url_parse";
    
    //---------  database key---------
    /**
     * database key :开始播放时间
     */
    public static final String KEY_PLAY_START = "play_start";
    /**
     * database key :节目播放时长
     */
    public static final String KEY_PROGRAM_DURATION = "program_duration";
    /**
     * database key :播放地址
     */
    public static final String KEY_PROGRAM_URL = "program_url";
    /**
     * database key :频道号 / 视频地址
     */
    public static final String KEY_PROGRAM_ID = "program_id";
    
    /**
     * database key :省
     */
    protected static final String KEY_AREA = "area";
    /**
     * database key :运营商
     */
    public static final String KEY_ISP = "isp";
    /**
     * database key 最后更新时间
     */
    public static final String KEY_LAST_UPDATE = "last_update";
    
    
    public static final int RESULT_CODE_ERROR = 501;
    public static final int ERROR_CODE_NORMAL = 0;
    
    /**
     * database key 错误代码  0=成功  非0=错误码
     */
    public static final String KEY_ERROR_CODE = "error_code";
    
    
    //---------  sava temp data key ---------
    /**
     * 数据存储时的key : 省份名称
     */
    protected static final String KEY_LOCAL_PROVINCE = "province";
    /**
     * 数据存储时的key : 城市名称
     */
    protected static final String KEY_LOCAL_CITY = "city";

    /**
     * 数据存储时的key :  session_id
     */
    public static final String KEY_SESSION_ID = "session_id";
    
    /**
     * 数据存储时的key :  event_type
     */
    public static final String KEY_EVENT_TYPE = "event_type";
    
    /**
     * 数据存储时的key : session_type
     */
    public static final String KEY_SESSION_TYPE = "session_type";
    
    
    /**
     * 数据存储时的key : 视频url信息
     */
    public static final String KEY_URL_INFO = "url_info";
    
    /**
     * video key : real_play_url
    */
    public static final String KEY_REAL_PLAY_URL = "real_play_url";
    /**
     * 数据存储时的key : 频道 视频 宽高
     */
    public static final String KEY_DEFINITION = "definition";

    
    //---------  session event  --------
    /**
     *  start tv playback
     */
    public static final String EVENT_SESSION_START = "event_session_start";
    /**
     *  end tv playback
     */
    protected static final String EVENT_SESSION_END = "event_session_end";
    /**
     * 心跳
     */
    public static final String EVENT_SESSION_LIVE= "session_live";
    

    //--------  event --------
    /**
     * 播放器切换解码器
     */
    public static final String EVENT_CHANGE_DECODER = "decoder_change";
    
    /**
     * 播放器获取地址
     */
    public static final String EVENT_SET_PLAY_URL = "set_play_url";
    
    /**
     * 直播关联信息
     */
    public static final String EVENT_CONTINUE = "continue";
   
    /**
     * error信息
     */
    public static final String EVENT_PLAY_ERROR= "play_error";
    
    /**
     * 卡顿事件
     */
    public static final String EVENT_STUCK_START = "stuck_start";
  
    /**
     * 切换源
     */
    public static final String EVENT_CHANGE_SOURCE = "source_change";
    /**
     * 数据获取 start
     */
    public static final String KEY_LOAD_START = "load_start";
    /**
     * 数据获取 end
     */
    public static final String KEY_END = "end";
    /**
     * 解析 start
     */
    public static final String KEY_PARSE_START = "parse_start";
    
    //---------  statistic key  --------

    /**
     * key : 是否暂停播放
     */
    public static final String EVENT_PAUSE = "pause";

    /**
     * key : prepared
     */
    public static final String EVENT_PREPARED = "prepared";
    
    //------------ statistic data key -----
    protected static final String KEY_TIME_STAMP = "time_stamp";
    /**
     * AdRecord writes the session length under this key; it is the same string as
     * KEY_STUCK_DURATION.
     */
    protected static final String KEY_DURATION = "duration";
    protected static final String KEY_LOAD_DURATION = "load_duration";
    protected static final String KEY_LOAD_RESULT = "load_result";
    protected static final String KEY_DECODER = "decoder";
    protected static final String KEY_PARSE_RESULT = "parse_result";
    protected static final String KEY_PARSE_DURATION = "parse_duration";
    protected static final String KEY_PARSER_MODE = "parser_mode";
    protected static final String KEY_PARSER_NAME = "parser_name";
    //------------ event data --------------
    
    protected static final String EVENT_PARSE_START = "parse_start";
    protected static final String EVENT_PARSE_END = "parse_end";
    protected static final String EVENT_PARSER_START_PARSE = "parser_start_parse";
    protected static final String EVENT_PARSER_END_PARSE = "parser_end_parse";
    /**
     * Same string as KEY_LOAD_START.
     */
    protected static final String EVENT_LOAD_START = "load_start";
    protected static final String EVENT_LOAD_END = "load_end";
    
    protected static final String KEY_PLAYBACK_DURATION = "playback_duration";
    
    protected static final String KEY_PLAYBACK_START = "playback_start";
    /**
     * key : playback_end
     */
    public static final String KEY_PLAYBACK_END = "playback_end";
    
    /**
     * key : stuck_info
     */
    protected static final String KEY_STUCK_INFO = "stuck_info";
    /**
     * key : start
     */
    protected static final String KEY_STUCK_START = "start";
    /**
     * key : duration
     */
    protected static final String KEY_STUCK_DURATION = "duration";

    /**
     * key : parser_list
     */
    protected static final String KEY_PARSER_LIST = "parser_list";
    
    /**
     * 视频卡顿合理间隔
     */
    protected static final int STUCK_VALID_DURATION = 1500;

    /**
     * Treats null and "" alike.
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }
    
    /**
     * The reference check also covers two nulls.
     */
    public static boolean isEqualsString(String str1, String str2) {
        if(str1 == str2) {
            return true;
        }
        // A null or empty first value matches only a null or empty second value; otherwise the
        // comparison ignores case, so "Ab" matches "aB", and a non-empty value against null gives
        // false.
        return isEmptyString(str1) ? isEmptyString(str2) : str1.equalsIgnoreCase(str2);
    }
    
    /**
     * Builds a new formatter on every call, using the default time zone, and renders the
     * millisecond time as year-month-day hour:minute:second with a 24-hour clock.
     */
    public static String formatDate(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
        return formatter.format(new Date(time));
    }

    /**
     * Produces the text StatisticIO writes to the content column.
     */
    public abstract String record2String();
    
    /**
     * For AdRecord, true only once the session has reached STATE_END.
     */
    public abstract boolean isValid();
    
    /**
     * Receives one event map; AdRecord mutates this map by removing the keys it consumes.
     */
    public abstract void onSessionEvent(Map<String, Object> data);
    
    /**
     * Used by StatisticIO as the row id for insert, update and existence checks.
     */
    public abstract String getId();
    
    /**
     * Returns STATE_LIVE or STATE_END in AdRecord.
     */
    public abstract int getState();
    
    /**
     * Returns "" when the key is empty, the map is null, the key is absent or the value is not a
     * String; the map is left unchanged.
     */
    public static String optStringFromMap(String key, Map<String, Object> data){
        String result = "";
        if(!isEmptyString(key) && data != null && data.containsKey(key)){
            Object value = data.get(key);
            if(value instanceof String){
                result = (String)value;
            }
        }
        return result;
    }
    
    public static String removeStringFromMap(String key, Map<String, Object> data){
        String result = "";
        if(!isEmptyString(key) && data != null && data.containsKey(key)){
            // The entry is removed before the type check, so a non-String value is still deleted
            // even though "" is returned.
            Object value = data.remove(key);
            if(value instanceof String){
                result = (String)value;
            }
        }
        return result;
    }
    
    /**
     * Returns -1 unless the value is exactly a Long; an Integer stored under the key also gives
     * -1.
     */
    public static Long optLongFromMap(String key, Map<String, Object> data){
        Long result = (long)-1;
        if(!isEmptyString(key) && data != null && data.containsKey(key)){
            Object value = data.get(key);
            if(value instanceof Long){
                result = (Long)value;
            }
        }
        return result;
    }
    
    public static Long removeLongFromMap(String key, Map<String, Object> data){
        Long result = (long)-1;
        if(!isEmptyString(key) && data != null && data.containsKey(key)){
            // Removes the entry before checking its type, so a value of the wrong type is dropped
            // and -1 is returned.
            Object value = data.remove(key);
            if(value instanceof Long){
                result = (Long)value;
            }
        }
        return result;
    }
    
    /**
     * Returns -1 unless the value is exactly an Integer, leaving the map unchanged.
     */
    public static Integer optIntegerFromMap(String key, Map<String, Object> data){
        Integer result = -1;
        if(!isEmptyString(key) && data != null && data.containsKey(key)){
            Object value = data.get(key);
            if(value instanceof Integer){
                result = (Integer)value;
            }
        }
        return result;
    }
    
    public static Integer removeIntegerFromMap(String key, Map<String, Object> data){
        Integer result = -1;
        if(!isEmptyString(key) && data != null && data.containsKey(key)){
            // As with the other remove helpers, the entry is gone even when the returned value is
            // the default -1.
            Object value = data.remove(key);
            if(value instanceof Integer){
                result = (Integer)value;
            }
        }
        return result;
    }
    
    /**
     * Joins the values with "|" and no trailing separator, so [1, 3, 5] gives "1|3|5" and an empty
     * list gives ""; the list must not be null.
     */
    protected String decoderList2String(List<Integer> decoderList) {
        StringBuilder decoderInfo = new StringBuilder();
        if (!decoderList.isEmpty()) {
            int size = decoderList.size();
            int lastPosition = size - 1;
            for (int i = 0; i < size; i++) {
                if (i != lastPosition) {
                    decoderInfo.append(decoderList.get(i)).append("|");
                }else{
                    decoderInfo.append(decoderList.get(i));
                }
            }
        }
        return decoderInfo.toString();
    }
    
    /**
     * Copies every map entry into the JSON, overwriting any key already there; if a put throws,
     * the loop stops and the entries copied before it remain.
     */
    protected void addFieldToRecord(JSONObject record, Map<String, Object> event){
        try {
            for(String key : event.keySet()) {
                record.put(key, event.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
