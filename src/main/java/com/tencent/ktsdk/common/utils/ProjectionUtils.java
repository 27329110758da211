/*
 * Holds only constants for screen projection. These are string names for control and report
 * actions and their keys, numeric play-action and play-status codes, timeouts, action strings for
 * the projection message, player and service, and keys for barrage settings. There are no methods
 * or state, so editing a value changes every comparison made against it.
 */
package com.tencent.ktsdk.common.utils;

public class ProjectionUtils {
    public final static String PROJECTION_SHAREPRE_KEY = "projection";

    /**
     * ADD_MEMBER_INTENT_NAME and PROJECTION_RESUEST_DEL_MEMBER_DATA_INTENT_NAME both equal
     * "member", so the two names stand for one key string.
     */
    public final static String ADD_MEMBER = "projection_add_member";
    public final static String ADD_MEMBER_INTENT_NAME = "member";

    /**
     * Each CONTROL_ string differs from the matching REPORT_ string for play, pause, seek and
     * stop, so a control name never equals a report name.
     */
    public final static String CONTROL_PLAY = "control_play";
    public final static String CONTROL_PAUSE = "control_pasuse";
    public final static String CONTROL_SEEK = "control_seek";
    public final static String CONTROL_STOP = "control_stop";
    public final static String CONTROL_PHONE_INFO_NAME = "control_phone_info";

    /**
     * Action and status codes share numbers: 1 play, 2 pause, 3 quit, 11 volume, and 4, which is
     * clarity as an action and buffer as a status. A number alone does not tell an action from a
     * status.
     */
    public final static int PLAYACTION_PLAY = 1;
    public final static int PLAYACTION_PAUSE = 2;
    public final static int PLAYACTION_VOL = 11;

    public final static String REPORT_PLAY = "report_play";
    public final static String REPORT_PAUSE = "report_pasuse";
    public final static String REPORT_SEEK = "report_seek";
    public final static String REPORT_STOP = "report_stop";
    public final static String REPORT_VOL = "report_vol";
    public final static String REPORT_INTENT_NAME = "report";
    /**
     * Status codes in use are 1 to 7 and 11; a new status needs a number outside this set to stay
     * distinct.
     */
    public final static int PLAYSTATUS_PLAY = 1;
    public final static int PLAYSTATUS_PAUSE = 2;
    public final static int PLAYSTATUS_VOL = 11;

    public final static int PLAYSTATUS_OFFSET = 8;
    //弱网超时时间
    public final static int NETWORK_UNAVAIABLE_TIMEOUT = 20+30;
    //长轮询连接超时时间
    public final static int LONGPOLL_CONNECT_TIME_OUT = 5*60*1000;
    //CGI连接超时时间
    public final static int CGI_CONNECT_TIME_OUT = 10*1000;

    public final static String CONTROL_VOL = "control_vol";
    //全局控制
    public final static String CONTROL_INTENT_NAME = "control";
    public final static String CONTROL_TOKEN_INTENT_NAME = "token";

    //投屏message
    public final static String PROJECTION_MESSAGE = "com.tencent.projection";
    /**
     * REPORT_GET_QRCODE_DATA and REPORT_GET_MEMBER_DATA are the PROJECTION_MESSAGE string followed
     * by a dot and a suffix.
     */
    public final static String PROJECTION_MESSAGE_INTENT_TYPE = "type";

    public final static String PROJECTION_REQUEST_DEL_MEMBER = "request_projection_del_member";
    public final static String PROJECTION_RESUEST_DEL_MEMBER_DATA_INTENT_NAME = "member";

    //电视投屏调用打开的播放器
    public final static String PROJECTION_OPEN_PLAYER = "android.intent.action.PROJECTION_PLAYER";

    //联网投屏的service
    public final static String PROJECTION_SERVICE_ACTION = "com.tencent.qqlive.projection.LongPullService";

    //清晰度标志
    public final static String CONTROL_CLARITY = "control_clarity";
    public final static int PLAYACTION_CLARITY = 4;
    public final static int PLAYSTATUS_BUFFER = 4;

    //有广告播放
    public final static int PLAYSTATUS_PLAY_ADS = 7;
    
    //播放结束
    public final static int PLAYSTATUS_QUIT = 3;
    
    //播放停止
    public final static int PLAYACTION_QUIT = 3;
    
    //无播放权限
    public final static int PLAYSTATUS_NO_AUTH = 5;

    //播放错误
    public final static int PLAYSTATUS_ERROR = 6;

    //查询二维码
    public final static String PROJECTION_QRCODE_DATA = "projection_qrcode_data";
    /**
     * Name and string keys that go with the PROJECTION_QRCODE_DATA query.
     */
    public final static String PROJECTION_QRCODE_DATA_INTENT_NAME = "qr_name";
    public final static String PROJECTION_QRCODE_DATA_INTENT_QRSTRING = "qr_string";

    public final static String REPORT_GET_QRCODE_DATA = "com.tencent.projection.get_qrcode_data";
    public final static String REPORT_GET_MEMBER_DATA = "com.tencent.projection.get_member_data";

    // 是否是当前使用播放器的标志
    public final static String IS_QQLIVE_TV_CURRENT = "is_qqlivetv_current";

    public static final int BARRAGE_LOCK_DATA_ON  = 1;
    public static final int BARRAGE_LOCK_DATA_OFF = 2;
    /**
     * The default lock value equals BARRAGE_LOCK_DATA_OFF, so the default is the off value.
     */
    public static final int BARRAGE_LOCK_DATA_DEFAULT = 2;

    // 获取行数
    public final static String CONTROL_BARRAGE_ROWCOUNTS_INTENT_NAME = "barrageRowCounts";
    // 获取时间
    public final static String CONTROL_BARRAGE_MOVETIME_INTENT_NAME = "barrageMoveTime";
    // 文字大小
    public final static String CONTROL_BARRAGE_TEXTSIZE_INTENT_NAME = "barrageTextSize";
    // 弹幕锁屏标志
    public final static String CONTROL_BARRAGE_LOCK_SWITCH_INTENT_NAME = "barrageLockFlag";
    // 弹幕信息
    public final static String CONTROL_BARRAGE_MSG_INTENT_NAME = "barrageMsg";

}
