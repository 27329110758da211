/*
 * Holds shared constants for a TV channel feature: category ids, sync action codes, channel-number
 * limits, transfer and result states, a live URL prefix, a protocol prefix and intent action
 * strings. Callers compare against these values, so changing one changes what the callers match.
 */
package com.alvilin.common.constant;

public class TvConstant {
    // 默认分组
    public static final int CATEGORY_DEFAULT = 0;
    public static final int CATEGORY_CCTV = 1;
    public static final int CATEGORY_SATELLITE = 2;
    public static final int CATEGORY_AREA = 3;
    public static final int CATEGORY_SPORT = 4;
    public static final int CATEGORY_CUSTOM = 5;

    /**
     * String form of CATEGORY_CUSTOM (5); keep the two equal if either changes.
     */
    public static final String CATEGORY_CUSTOM_VALUE = "5";

    /**
     * Categories from 100 upward sit apart from the numbered groups 0 to 5.
     */
    public static final int CATEGORY_LOCAL = 100;
    public static final int CATEGORY_FAVORITE = 101;
    //常用频道。
    public static final int CATEGORY_COMMON_USE = 102;
    
    /**
     * Sync action codes run consecutively from 256 to 262, above every category id here.
     */
    public static final int ACT_SYNC_DEFAULT_CATEGORY = 256;
    public static final int ACT_SYNC_CUSTOM_CATEGORY = 257;
    public static final int ACT_SYNC_DEFAULT_CHANNELS = 258;
    public static final int ACT_SYNC_CUSTOM_CHANNELS = 259;
    public static final int ACT_SYNC_LOCAL_CUSTOM_CHANNELS = 260;
    public static final int ACT_SYNC_DEFAULT_EPGS = 261;
    public static final int ACT_SYNC_LUNBO_EPGS = 262;
    
    public static final int MAX_CHANNEL_TRANSFER_NUM = 1000;
    public static final int MAX_COMMON_USE_CHANNEL_NUM = 20;

    public static final int LOCAL_CUSTOM_CHANNEL_OID = 1;
    //自定义分组开始频道号。
    public static final int CUSTOM_CHANNEL_BEGIN_NUM = 1000;
    public static final int CATEGORY_ONLINE_CUSTOM_BEGIN_NUM = 7000;
    //清空自定义频道
    public static final int CLEAR_CUSTOM_CHANNEL = -1;
    public static final int CUSTOM_CHANNEL_NO_CHANGE = -100;

    public static final String LIVE_ALVILIN_PREFIX = "http://live.tvvendor.example/live";

    public static final int SYNC_CUSTOM_CHANNEL_FAILED = -101;

    //正在同步在线自定义分组
    public static final int CHANNEL_TRANSFER_START = 1;
    public static final int CHANNEL_TRANSFER = 2;
    //同步在线自定义分组完成
    public static final int CHANNEL_TRANSFER_END = 3;
    /**
     * Result states share values with other sets here: -1 equals CLEAR_CUSTOM_CHANNEL and 1 equals
     * CHANNEL_TRANSFER_START, so callers must know which set a value belongs to.
     */
    public static final int STATE_FAILED = -1;
    public static final int STATE_SUCCESS = 1;

    public static final int STATE_NOT_CHANGED = 2;

    public static final String TVPLUS_PROTOCOL_PREFIX = "letv2://";
    
    public static final String INTENT_ACTION_DELETE_CUSTOM_CHANNEL = "intent.action.tv.DELETE_CUSTOM_CHANNEL";
    
    public static final String INTENT_ACTION_UPDATE_LAST_CHANNEL = "intent.action.tv.UPDATE_LAST_CHANNEL";
    
    public static final int MIN_USED_TIME = 30;
}
