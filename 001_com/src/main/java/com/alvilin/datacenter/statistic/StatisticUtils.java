/*
 * Collects the string constants used to build statistic maps: key names, event names, page node
 * names, statistic ids and category labels. It also provides two lookups from a category id, one
 * to a Chinese label and one to a channel id. appendBasicInfo fills a caller's map with device,
 * app, time and location fields read from the settings proxy, Build, ApplicationInfo and shared
 * preferences. Only the string values go into maps, so renaming a constant changes nothing that is
 * written, but changing a value changes the key or name produced.
 */
package com.alvilin.datacenter.statistic;

import android.os.Build;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.util.Map;

public class StatisticUtils {
    public static final String SESSION_SEARCH = "search"; // 启动入口-搜索
    public static final String SESSION_RECOMMEND = "recommend"; // 启动入口-推荐

    /**
     * Several keys differ from their constant names: KEY_SEARCH_WORDS is "keywords",
     * KEY_PROVIDER_TITLE is "provider", KEY_NODE_INDEX is "index" and KEY_LOCAL_PROVINCE is
     * "province".
     */
    public static final String KEY_CATEGORY_NAME = "category_name";
    public static final String KEY_CID = "cid";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CHANNEL_NUM = "channel_num";// 频道数量
    public static final String KEY_UNSUBSCRIBE = "unsubscribe";// 取消订阅
    /**
     * Of these device and version keys, appendBasicInfo writes device id, model, version code,
     * version name and OS version, but not imei.
     */
    public static final String KEY_IMEI = "imei";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_POSITION = "position";
    public static final String KEY_IS_PHONE = "is_phone";
    public static final String KEY_SEARCH_WORDS = "keywords"; // 搜索关键词
    public static final String KEY_JIANPIN = "jianpin";
    public static final String KEY_QUANPIN = "quanpin";
    public static final String KEY_PAGE = "page";
    public static final String KEY_EPISODE = "episode"; // 剧集
    public static final String KEY_EPISODE_NAME = "episode_name";
    public static final String KEY_FAVOURITE = "favourite";
    public static final String KEY_SUBSCRIBE = "subscribe"; // 订阅
    public static final String KEY_PLAY_TIMES = "play_times";
    public static final String KEY_DEVICE_MODEL = "device_model"; // 型号
    public static final String KEY_PROVIDER_TITLE = "provider";// 片源商
    public static final String KEY_TOTAL_EPISODE = "total_episode"; // 总集数
    public static final String KEY_UPDATE_EPISODE = "updated_episode"; // 已更新集数
    public static final String KEY_IFPLAY = "if_play"; // 可否播放
    public static final String KEY_DECODER = "decoder";
    public static final String KEY_ENTER_TIME = "enter_time"; // 进入播放页时间
    public static final String KEY_EXIT_TIME = "exit_time";// 退出播放页时间
    /**
     * Session type, VIP type and position type keys hold plain words with no prefix, so their
     * values can collide with other strings in this class only if those are changed to match.
     */
    public static final String KEY_SESSION_TYPE = "session_type";
    public static final String KEY_VIP_TYPE = "vip_type";
    public static final String KEY_POSITION_TYPE = "position_type";
    public static final String KEY_NODE_INDEX = "index";// 节点的index
    public static final String KEY_ENTRANCE_TYPE = "entrance_type";// 入口播放类型
    public static final String KEY_EVENT_COUNT = "event_count";// 出现次数
    public static final String KEY_EVENT_TYPE = "event_type";// 事件
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_LOCAL_PROVINCE = "province";
    public static final String KEY_LOCAL_CITY = "city";
    public static final String KEY_START_POSITION = "start_position";
    public static final String KEY_END_POSITION = "end_position";
    public static final String KEY_ERROR_TIMES = "error_times";
    public static final String KEY_OLD_DEVICE_ID = "old_device_id";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ETH_MAC = "eth_mac";
    public static final String KEY_BOOT_START_TYPE = "boot_start_type";
    public static final String KEY_WLAN_MAC = "wlan_mac";
    /**
     * KEY_IFCLICK has the same value "if_click" as EVENT_STATISTIC_IF_CLICK further down, so the
     * same text appears both as a key and as an event constant.
     */
    public static final String KEY_IFCLICK = "if_click";
    public static final String KEY_LABEL = "label";
    public static final String KEY_MARK = "mark";
    public static final String KEY_SECOND_LABEL = "second_label";
    public static final String KEY_EXPAND = "expand";
    /**
     * The stuck keys share the "stuck_" prefix, and KEY_STUCK_START_TIME and KEY_STUCK_END_TIME
     * keep the "_time" suffix, unlike KEY_ENTER_TIME and KEY_EXIT_TIME, which have no shared
     * prefix.
     */
    public static final String KEY_STUCK_TIMES = "stuck_times";
    public static final String KEY_STUCK_DURATION = "stuck_duration";
    public static final String KEY_STUCK_START_TIME = "stuck_start_time";
    public static final String KEY_STUCK_END_TIME = "stuck_end_time";
    public static final String KEY_STUCK_INFO = "stuck_info";
    public static final String KEY_SUBJECT_NAME = "subject_name";// 专题名
    public static final String KEY_TAG_CLICK = "tag_click";// 标签点击节点名称
    public static final String KEY_TAG = "tag";// 标签内容
    public static final String KEY_CATEGORY_ID = "category_id";
    /**
     * KEY_TIME_STAMP and KEY_INSTALL_CHANNEL are always filled by appendBasicInfo, while
     * KEY_LOCAL_ISP, like province and city, is filled only when a value is known.
     */
    public static final String KEY_TIME_STAMP = "time_stamp";
    public static final String KEY_INSTALL_CHANNEL = "install_channel";
    public static final String KEY_LOCAL_ISP = "isp";
    public static final String KEY_LABEL_CATEGORY_ID = "label_category_id";
    /**
     * Most program keys carry the "program_" prefix, but KEY_PROGRAM_LIST_ENTRY_TYPE is just
     * "category", KEY_PROGRAM_ZONE_NAME is "program_zone_type" and KEY_PROGRAM_IS_BRAND_ZONE is
     * "program_is_zone".
     */
    public static final String KEY_PROGRAM_AREA = "program_area";
    public static final String KEY_PROGRAM_CATEGORY_ID = "program_category_id";
    public static final String KEY_PROGRAM_CID = "program_cid";
    public static final String KEY_PROGRAM_DURATION = "program_duration";
    public static final String KEY_PROGRAM_GENRE = "program_genre";
    public static final String KEY_PROGRAM_ID = "program_id";
    public static final String KEY_PROGRAM_IS_TRAILER = "program_is_trailer";
    public static final String KEY_PROGRAM_LIST_ENTRY_TYPE = "category";
    public static final String KEY_PROGRAM_ZONE_CATEGORY = "program_zone_category";
    public static final String KEY_PROGRAM_ZONE_NAME = "program_zone_type";
    public static final String KEY_PROGRAM_LIST_POSITION = "program_list_position";
    public static final String KEY_PROGRAM_TAG_TEXT = "program_tag_text";
    public static final String KEY_PROGRAM_TITLE = "program_title";
    public static final String KEY_PROGRAM_VIP_TYPE = "program_vip_type";
    public static final String KEY_PROGRAM_IS_BRAND_ZONE = "program_is_zone";
    public static final String KEY_PRE_PAGE = "pre_page";
    public static final String KEY_STAT_ID = "stat_id";
    public static final String KEY_LEFT_LABEL = "left_label";
    public static final String KEY_CHANNEL_NAME = "channel_name";
    public static final String KEY_EYE_PROTECT_SHOW_DURATION = "eye_protect_show_duration";
    public static final String KEY_PROGRAM_URL = "program_url";
    public static final String KEY_LOCATION_ID = "location_id";     // 列表中焦点位置的栏目id

    /**
     * 角标相关
     */
    public static final String KEY_IF_SHOW_USER = "if_show_user";
    public static final String KEY_IF_CLICK_USER = "if_click_user";
    public static final String KEY_PATH_STAT_ID = "path_stat_id";

    /**
     * Path keys do not all start with "path_": KEY_PATH_LAST_ONE is "last_path", KEY_PATH_ENTRANCE
     * is "entrance", and the three event keys are "event_index", "event_name" and "event_info".
     */
    public static final String KEY_PATH_INFO = "path_info";
    public static final String KEY_PATH_LAST_ONE = "last_path";

    public static final String KEY_PATH_ENTRANCE = "entrance";
    public static final String KEY_PATH_CLICK_POSITION = "path_click_position";
    public static final String KEY_PATH_EVENT_INDEX = "event_index";
    public static final String KEY_PATH_EVENT_NAME = "event_name";
    public static final String KEY_PATH_EVENT_INFO = "event_info";

    /**
     * 父节点
     */
    public static final String KEY_PARENT_EVENTS = "parent_events";
    public static final String KEY_SUB_TITLE = "sub_title";
    public static final String KEY_EYE_PROTECT_SHOW = "eye_protect_show";
    public static final String KEY_EYE_PROTECT_WORK = "eye_protect_work";
    public static final String KEY_PIC_URL = "pic_url";
    public static final String KEY_PLAYBACK_DURATION = "playback_duration";


    public static final String KEY_PARENT_PROGRAM_ID = "parent_program_id";
    public static final String KEY_PARENT_PROGRAM_TITLE = "parent_program_title";

    /**
     * The three session events share the "event_session_" prefix; the other event constants are
     * bare words or "if_" words.
     */
    public static final String EVENT_SESSION_START = "event_session_start";
    public static final String EVENT_SESSION_TEMP = "event_session_temp";
    public static final String EVENT_SESSION_END = "event_session_end";
    public static final String EVENT_CONTINUE = "continue";
    public static final String EVENT_PAUSE = "pause";
    public static final String EVENT_LAUNCH = "launch";
    public static final String EVENT_STUCK_START = "stuck_start";
    public static final String EVENT_STATISTIC_IF_CLICK = "if_click";
    public static final String EVENT_STATISTIC_IF_ERROR = "if_error";
    public static final String EVENT_STATISTIC_IF_LAUNCH = "if_launch";
    public static final String EVENT_STATISTIC_IF_SHOW = "if_show";

    /**
     * KEY_FULL_SCREEN_PLAY is a key despite sitting with the node names.
     */
    public static final String KEY_FULL_SCREEN_PLAY = "full_screen";
    /**
     * Node names are Chinese text, and that text is the value itself, so translating a name
     * changes the string produced.
     */
    public static final String NODE_ACTORS_LIST = "明星列表";
    public static final String NODE_ACTOR_PAGE = "明星主页";
    public static final String NODE_ARTIST = "演员关联";
    public static final String NODE_DETAIL_PAGE = "详情页";
    public static final String NODE_SPECIAL_SUBJECT = "专题页";
    public static final String NODE_MY_ACCOUNT = "我的账号";
    public static final String NODE_HISTORY_PAGE = "观看历史";
    public static final String NODE_PROGRAM_LIST = "列表页";
    public static final String NODE_SEARCH = "搜索";
    public static final String NODE_VOICE_SEARCH = "语音搜索";
    public static final String NODE_HOME_PAGE = "首页";

    /**
     * Statistic ids are opaque strings used exactly as written; STAT_ID_BACK_RECOMMEND and the
     * three after it take a dotted form unlike the others.
     */
    public static final String STAT_ID_ACTIVE_USER = "561f7749a310afc1c6b9dd15";
    public static final String STAT_ID_VIDEO = "563736c9a3107987ddb67646";// 视频详情
    public static final String STAT_ID_PROGRAM_LIST = "5652def6a310d72cf78f01b0"; // 列表页
    public static final String STAT_ID_LIVE_TV = "56373f05a3107987ddb6764f";
    public static final String STAT_ID_LIVE_PROGRAM = "562f8230a310473e74a3b811"; // 直播节目单上报接口
    public static final String STAT_ID_ALL_LABEL = "5631d37ea3107987ddb6763f";// 全部标签
    public static final String STAT_ID_PROGRAM_LABEL = "56387a80a3107987ddb6765b"; // 节目标签数据
    public static final String STAT_ID_SECOND_LABEL = "568e238fa310cbe2a4103ccb"; // 二级标签页数据
    public static final String STAT_ID_PATH_STATISTICS = "566f92e0a310aede620af2e9"; // 路径统计统计数据
    public static final String STAT_ID_SPLASH_SHOW = "56dd4320a310b195a187dcd7";
    public static final String STAT_ID_BACK_RECOMMEND = "0010.0001.0001.0001"; // 后台推荐
    public static final String STAT_ID_CLICK_BACK_RECOMMEND = "0010.0001.0001.0002";
    public static final String STAT_ID_PLAY_COMPLETED_RECOMMEND = "0010.0001.0001.0003";
    public static final String STAT_ID_CLICK_PLAY_COMPLETED_RECOMMEND = "0010.0001.0001.0004";

    public static final String STAT_ID_P2P_TRAFFIC = "5937c9bfb3a239baa03f5399"; //p2p统计
    public static final String STAT_ID_DANGBEI_SPLASH_SHOW = "5925483ab3a2224342918e2e"; //当贝开屏广告

    public static final String POSITION_TYPE_PROGRAM_INFO = "program_info";
    /**
     * A statistic id despite lacking the STAT_ID_ prefix.
     */
    public static final String EYE_PROTECT_NEW_STAT_ID = "59659562b3a239baa03f539c"; // 护眼升级

    /**
     * Uses only the last two digits, so 2 and 102 both give "电影". An id of 0 gives the text
     * "null", not a null reference. Ids ending in 08, ids ending in 10 to 99, and negative ids
     * such as -1 give "其他", because -1 % 100 is -1.
     */
    public static String getCategoryName(int categoryId) {
        // Every case, default included, assigns again, so this starting value is never returned as
        // is.
        String categoryName = "null";
        // The labels are literals rather than the CATEGORY_ constants, so editing a constant does
        // not change what this method returns.
        switch (categoryId % 100) {
            case 0:
                categoryName = "null";
                break;
            case 1:
                categoryName = "连续剧";
                break;
            case 2:
                categoryName = "电影";
                break;
            case 3:
                categoryName = "综艺";
                break;
            case 4:
                categoryName = "动漫";
                break;
            case 5:
                categoryName = "体育";
                break;
            case 6:
                categoryName = "音乐";
                break;
            case 7:
                categoryName = "少儿";
                break;
            case 9:
                categoryName = "预告片";
                break;
            default:
                categoryName = "其他";
                break;
        }
        return categoryName;
    }

    /**
     * Uses the whole id, unlike getCategoryName. 102 gives "other" here but "电影" there, and 0
     * gives "other" here but "null" there. 8 gives "other" in both.
     */
    public static String getChannelId(int categoryId) {
        switch (categoryId) {
            case 1:
                return "tv";
            case 2:
                return "movie";
            case 3:
                return "variety";
            case 4:
                return "cartoon";
            case 5:
                return "sport";
            case 6:
                return "music";
            case 7:
                return "children";
            case 9:
                return "prevue";
            default:
                return "other";
        }
    }

    // category_name 规范定义
    public static final String CATEGORY_NULL = "null";
    /**
     * The same strings that getCategoryName returns for last digits 0 to 7 and 9, with
     * CATEGORY_OTHER matching its default.
     */
    public static final String CATEGORY_SOAP_DRAMA = "连续剧";// 连续剧
    public static final String CATEGORY_MOVIE = "电影";// 电影
    public static final String CATEGORY_VARIETY = "综艺";// 综艺
    public static final String CATEGORY_CARTOON = "动漫";// 动漫
    public static final String CATEGORY_SPORT = "体育";// 体育
    public static final String CATEGORY_MUSIC = "音乐";// 音乐
    public static final String CATEGORY_KID_PROGRAM = "少儿";// 少儿
    public static final String CATEGORY_OTHER = "其他";// 其他
    public static final String CATEGORY_PREVUE = "预告片";// 预告片

    /**
     * dataMap must be non-null and writable. Device id, model, version code and name, OS version,
     * install channel and timestamp are always written, replacing earlier values under those keys.
     * Province, city and ISP are written only when non-empty. A missing key then means the value
     * was unknown, and any earlier value under that key is kept. Callers hand the map on as an
     * event map of any value type, so the version code and timestamp go in as numbers either way.
     */
    public static void appendBasicInfo(Map dataMap) {

        dataMap.put(KEY_DEVICE_ID, AlvilinSettingProxy.getInstance().getLocalUuid());
        dataMap.put(KEY_DEVICE_MODEL, Build.MODEL);
        dataMap.put(KEY_VERSION_CODE, ApplicationInfo.getVersionCode());
        dataMap.put(KEY_VERSION_NAME, ApplicationInfo.getVersionName());
        // The user-visible release string, not the numeric SDK level.
        dataMap.put(KEY_OS_VERSION, Build.VERSION.RELEASE);
        dataMap.put(KEY_INSTALL_CHANNEL, SystemUtil.getInstallChannel());
        dataMap.put(KEY_TIME_STAMP, AlvilinSettingProxy.getInstance().currentTimeMillis());// 时间戳

        // Province comes from the settings proxy's ISP region, while city and ISP below come from
        // shared preferences.
        String local_province = AlvilinSettingProxy.getInstance().getISPRegion();
        if (!StringUtil.isEmpty(local_province)) {
            dataMap.put(KEY_LOCAL_PROVINCE, local_province);
        }
        // City and ISP are read from the "multi_process_list" preferences through the application
        // context, under "local_city" and "local_isp", again on every call.
        String local_city = SystemUtil.getValueFromSharedPreferences(
                ApplicationInfo.getContext(), "multi_process_list", "local_city");
        if (!StringUtil.isEmpty(local_city)) {
            dataMap.put(KEY_LOCAL_CITY, local_city);
        }

        String local_isp = SystemUtil.getValueFromSharedPreferences(
                ApplicationInfo.getContext(), "multi_process_list", "local_isp");
        if (!StringUtil.isEmpty(local_isp)) {
            dataMap.put(KEY_LOCAL_ISP, local_isp);
        }

    }

}
