/*
 * Base type for statistic records that are built from an event map and stored through StatisticIO
 * as an id plus a text body. The static helpers read or remove typed values from an event map and
 * fall back to "" or -1 instead of failing. addFieldToRecord copies whatever is left in the map
 * into a JSONObject. Subclasses share the key and event-name constants, and in the shown code
 * CustomRecord turns the event type into one of the STATE_ values that its writeRecord uses to
 * pick a table.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import com.alvilin.plugincenter.misc.statistic.database.StatisticIO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class RecordEntity {

    public static final String KEY_ERROR_CODE = "error_code";
    public static final int ERROR_CODE_NORMAL = 0;
    public static final int RESULT_CODE_ERROR = 501;

    protected static final String TAG = "RecordEntity";

    /**
     * Values returned by getState. CustomRecord sets STATE_EMPTY when the event has no event type,
     * STATE_END for EVENT_SESSION_END and STATE_TEMP for any other type.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_LIVE = 1;
    public static final int STATE_END = 2;
    public static final int STATE_TEMP = 3;

    /**
     * CustomRecord removes this key from the event map and uses its value as the row id, so the
     * key never appears in the stored JSON.
     */
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_EVENT_TYPE = "event_type";
    /**
     * CustomRecord fills this key in when the event has no String value under it.
     */
    public static final String KEY_TIME_STAMP = "time_stamp";

    public static final String EVENT_SESSION_START = "event_session_start";
    /**
     * CustomRecord compares the event type with this value, ignoring case, to mark a record
     * STATE_END.
     */
    protected static final String EVENT_SESSION_END = "event_session_end";

    public static final String KEY_END = "end";
    
    /**
     * A string made only of spaces does not count as empty.
     */
    public static boolean isEmptyString(String str){
        if (str == null || str.length() == 0){
            return true;
        }
        return false;
    }

    /**
     * The same reference, including both null, is equal, and null and "" count as equal to each
     * other. Any other pair is compared ignoring case, so "End" equals "end".
     */
    public static boolean isEqualsString(String left, String right){
        if (left == right){
            return true;
        }
        if (isEmptyString(left)){
            return isEmptyString(right);
        }
        return left.equalsIgnoreCase(right);
    }

    /**
     * A new formatter is built on each call, using the default time zone and locale and a 24-hour
     * clock.
     */
    public static String formatDate(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return formatter.format(date);
    }

    /**
     * Returns "" when the key is empty, the map is null, the key is absent or the value is not a
     * String; a null value also fails instanceof. The map is not changed.
     */
    public static String optStringFromMap(String key , Map<String, Object> map){
        String rst = "";
        if (isEmptyString(key)){
            return rst;
        }
        if (map != null && map.containsKey(key)){
            Object obj = map.get(key);
            if (obj instanceof String){
                rst = (String)obj;
            }
        }
        return rst;
    }

    /**
     * Uses the same fallbacks as optStringFromMap, but it removes the entry whenever the key is
     * present, even when the value is not a String and "" is returned.
     */
    public static String removeStringFromMap(String key , Map<String, Object> map){
        String rst = "";
        if (isEmptyString(key)){
            return rst;
        }
        if (map != null && map.containsKey(key)) {
            Object obj = map.remove(key);
            if (obj instanceof String){
                rst = (String)obj;
            }
        }
        return rst;
    }

    /**
     * The type check is exact, so an Integer stored under the key, such as an autoboxed 5, gives
     * -1. A stored -1 cannot be told apart from a missing key.
     */
    public static Long optLongFromMap(String key , Map<String, Object> map){
        Long rst = -1L;
        if (isEmptyString(key)){
            return rst;
        }
        if (map != null && map.containsKey(key)){
            Object obj = map.get(key);
            if (obj instanceof Long){
                rst = (Long)obj;
            }
        }
        return rst;
    }

    /**
     * The entry is removed when present even if its value is not a Long; in that case -1 is
     * returned and the value is lost.
     */
    public static Long removeLongFromMap(String key , Map<String, Object> map){
        Long rst = -1L;
        if (isEmptyString(key)){
            return rst;
        }
        if (map != null && map.containsKey(key)){
            Object obj = map.remove(key);
            if (obj instanceof Long){
                rst = (Long)obj;
            }
        }
        return rst;
    }

    /**
     * A Long value of 5 is not an Integer, so it gives -1, the same result as a missing key, a
     * null map or an empty key.
     */
    public static Integer optIntegerFromMap(String key , Map<String, Object> map){
        Integer rst = -1;
        if (isEmptyString(key)){
            return rst;
        }
        if (map != null && map.containsKey(key)){
            Object obj = map.get(key);
            if (obj instanceof Integer){
                rst = (Integer)obj;
            }
        }
        return rst;
    }

    public static Integer removeIntegerFromMap(String key , Map<String, Object> map){
        Integer rst = -1;
        if (isEmptyString(key)){
            return rst;
        }
        if (map != null && map.containsKey(key)){
            Object obj = map.remove(key);
            if (obj instanceof Integer){
                rst = (Integer)obj;
            }
        }
        return rst;
    }
    
    /**
     * Joins the list with "|" and adds no trailing separator: [1, 2, 3] gives "1|2|3", [7] gives
     * "7" and an empty list gives "". The list must not be null.
     */
    protected String decoderList2String(List<Integer> _decoderList) {
		StringBuilder decoderInfo = new StringBuilder();
		// 以 "|" 分隔各个解码器
		if(!_decoderList.isEmpty()){
			int size = _decoderList.size();
			// This is the index of the last element, the only one written without a following "|".
			int delta = size - 1;
			for(int i = 0; i < size; i++){
				if(i != delta) {
				    decoderInfo.append(_decoderList.get(i)).append("|");
				}else{
				    decoderInfo.append(_decoderList.get(i));
				}
			}
		}
        return decoderInfo.toString();
    }
    
    /**
     * Copies every entry into json and overwrites keys already there. With org.json a null value
     * removes the key instead of storing it. An exception from put ends the loop, so later entries
     * are not copied while earlier ones stay.
     */
    protected void addFieldToRecord(JSONObject json, Map<String, Object> map) {
        try {
            for (String key : map.keySet()) {
	            json.put(key, map.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/*============common event name============*/
	/**
	 * 视频播放/设置播放地址/准备/加载开始/加载结束/播放开始
	 * 缓冲开始/继续播放/暂停/切换分辨率/换源/切换解码器/播放错误
	 * Json Object key
	 */

	/*event_type*/

	//对这个session进行的动作，心跳
	public static final String EVENT_SESSION_LIVE = "session_live";
	// 准备资源
	public static final String EVENT_PREPARED = "prepared";
	// 暂停
	public static final String EVENT_PAUSE = "pause";
	// 开始缓冲
	public static final String EVENT_STUCK_START = "stuck_start";
	//开始继续播放
	public static final String EVENT_CONTINUE = "continue";
	//切换解码器
	public static final String EVENT_CHANGE_DECODER = "decoder_change";
	//换源
	public static final String EVENT_CHANGE_SOURCE = "source_change";
	//判断视频播放失败
	public static final String EVENT_PLAY_ERROR = "play_error";
	
	//具体的卡顿信息
	protected static final String KEY_STUCK_INFO = "stuck_info";
	//卡顿的开始时刻
	protected static final String KEY_STUCK_START = "start";
	//卡顿的持续时间
	protected static final String KEY_STUCK_DURATION = "duration";
	protected static final int STUCK_VALID_DURATION = 1500;
	
	//码流
	public static final String KEY_DEFINITION = "definition";
	//直播源地址
	public static final String KEY_PROGRAM_URL = "program_url";
	//实际播放地址
	public static final String KEY_REAL_PLAY_URL = "real_play_url";
	
	//类型
	public static final String KEY_SESSION_TYPE =  "session_type";
	
    public static final String SESSION_MUSIC =  "music";
    // 视频
    public static final String SESSION_VIDEO_PLAY =  "video_play";
    // 视频更新
    public static final String SESSION_VIDEO_UPDATE =  "video_update";
    // 视频地址解析
    public static final String SESSION_VIDEO_URL_PARSE =  "video_url_parse";
    // 欢迎动画
    public static final String SESSION_WELCOME =  "welcome";
    // 搜索
    public static final String SESSION_SEARCH =  "search";
    // 热门推荐
    public static final String SESSION_RECOMMEND =  "recommend";
    // 广告视频次数
    public static final String SESSION_AD_COUNT =  "ad_count";
    // 启动机顶盒设置
    public static final String SESSION_STARTUP_SET =  "startup_set";
    // 热点电视推送
    public static final String SESSION_HOT_TV_PUSH =  "hot_tv_push";
    // 视频预览（缩略图）
    public static final String SESSION_PREVUE =  "prevue";
    //电视播放
    public static final String SESSION_TV_PLAY =  "tv_play";
    //电视推荐播放
    public static final String SESSION_TV_RECOMMEND_PLAY =  "tv_recommend_play";    
    //消息
    public static final String SESSION_MESSAGE =  "message";
    //护眼
    public static final String SESSION_EYE_PROTECT =  "eye_protect";
    // start parse
    protected static final String EVENT_PARSE_START =  "parse_start";
    protected static final String EVENT_PARSE_END =  "parse_end";
    protected static final String KEY_PLAYBACK_START =  "playback_start";
    protected static final String KEY_PLAYBACK_DURATION =  "playback_duration";
    // 解析结果
    public static final String KEY_PARSE_START = "parse_start";
    protected static final String KEY_PARSE_RESULT =  "parse_result";
    protected static final String KEY_PARSE_DURATION =  "parse_duration";
    protected static final String KEY_DECODER = "decoder";
    protected static final String KEY_LOCAL_PROVINCE = "province";
    protected static final String KEY_LOCAL_CITY = "city";
    public static final String EVENT_SET_PLAY_URL =  "set_play_url";
    
    protected static final String EVENT_LOAD_START =  "load_start";
    protected static final String EVENT_LOAD_END =  "load_end";
    protected static final String KEY_LOAD_RESULT =  "load_result";
    protected static final String KEY_LOAD_DURATION =  "load_duration";
    
    protected static final String EVENT_PARSER_START_PARSE =  "parser_start_parse";
    protected static final String EVENT_PARSER_END_PARSE =  "parser_end_parse";
    
    protected static final String KEY_AREA =  "area";
    public static final String KEY_REGION =  "region";
    public static final String KEY_MODEL =  "model";
    public static final String EVENT_MUSIC_FAV_CLICK =  "like";
    
    public static final String KEY_QUANPIN = "quanpin";
    public static final String KEY_JIANPIN = "jianpin";
    public static final String KEY_PROGRAM_ID = "program_id";
    
    // 播放地址的解析
    public static final String KEY_URL_INFO = "url_info";
    /**
     * This holds the same string as KEY_STUCK_DURATION.
     */
    protected static final String KEY_DURATION = "duration";
    public static final String KEY_PLAYBACK_END = "playback_end";
    protected static final String KEY_PARSER_LIST = "parser_list";
    protected static final String KEY_PARSER_NAME = "parser_name";
    protected static final String KEY_PARSER_MODE = "parser_mode";
    
    public static final String KEY_PROGRAM_DURATION = "program_duration";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PLAY_START = "play_start";
    /**
     * CustomRecord reads this key without removing it, so the stat id stays in the stored JSON.
     * Its isValid requires the stat id to be non-empty.
     */
    public static final String KEY_STAT_ID = "stat_id";
    public static final String KEY_LAST_UPDATE = "last_update";
    /**
     * This holds the same string as EVENT_LOAD_START.
     */
    public static final String KEY_LOAD_START = "load_start";

    public static final String KEY_EVENT =  "event";
    public static final String KEY_STATE =  "state";
    public static final String KEY_DEVICEID =  "device_id";
    public static final String KEY_ISP =  "isp";
    public static final String KEY_DATE_TIME =  "date_time";

    /**
     * Returns one of the STATE_ constants, and CustomRecord's writeRecord chooses its table from
     * it.
     */
    public abstract int getState();

    public abstract boolean isValid();

    /**
     * StatisticIO stores this as the row id and matches on it for updates, existence checks and
     * deletes.
     */
    public abstract String getId();

    public abstract void writeRecord(StatisticIO dbIO);

    /**
     * CustomRecord changes the given map here: it removes some keys and may add a time stamp
     * before it copies the rest.
     */
    public abstract void parseEvent(Map<String, Object> event);
    
    /**
     * StatisticIO stores this text in the content column next to the id.
     */
    public abstract String  record2String();

}
