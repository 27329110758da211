/*
 * Names the online parameters' keys as string constants, with no methods or state. The key is each
 * constant's value, not its name, and the two sometimes read differently. Every field is a static
 * final String set from a literal, so Java inlines the value into each class that uses it at
 * compile time. A changed value therefore takes effect only in code recompiled against it.
 */
package com.alvilin.base.setting;

/**
 * 每一个在线参数对应一个key 的值
 */
public class OnlineParamsKeyConstants {

    /**
     * 请求的分页size
     */
    public static final String KEY_REQUEST_PAGE_SIZE = "request_page_size";

    /**
     * 升级相关配置
     */
    public static final String KEY_UPGRADE_CONFIG = "upgrade_config";

    /**
     * 获取uuid的延时时间
     */
    public static final String KEY_GET_UUID_DELAY_TIME = "get_uuid_delay_time";

    /**
     * 活动信息webview地址
     */
    public static final String KEY_ACTIVITY_INFO_URL = "activity_info_url";

    /**
     * 需要低画质的机型
     */
    public static final String KEY_LOW_IMG_CONFIG_DEVICES_NAME = "low_img_config_devices";

    /**
     * 退出时不结束app进程的机型
     */
    public static final String KEY_NOT_KILL_PROCESS_AT_EXIT_DEVICES = "not_kill_process_at_exit_devices";

    /**
     * The key text reads device_name, not devices_name as the constant suggests; a lookup matches
     * only the string value.
     */
    public static final String KEY_WEBOX_DEVICES_NAME = "webox_device_name";

    /**
     * KEY_LIVE_PROGRAM_USE_SOFT_DECODE_DEVICES below shares the live_program stem but is a
     * separate key with its own text.
     */
    public static final String KEY_LIVE_PROGRAM = "live_program";

    /**
     * 无重力感应的设备
     */
    public static final String KEY_NO_GRAVITY_SENSOR_DEVICES = "no_gravity_sensor_devices";

    /**
     * 资源页metro轮播切换间隔
     */
    public static final String KEY_METRO_CAROUSEL_SWITCH_INTERVAL = "metro_carousel_switch_interval";

    /**
     * The key text is programlist_label_timeout and names no unit; the MILLISECOND suffix exists
     * only in the Java name.
     */
    public static final String KEY_LOAD_LABEL_TIMEOUT_MILLISECOND = "programlist_label_timeout";

    /**
     * 网速采集时长
     */
    public static final String KEY_NETWORK_SPEED_STEPS = "video_loading_speed_average_seconds";

    /**
     * Separate from support_video_caching_devices further down; the two keys are distinct entries
     * despite the similar names.
     */
    public static final String KEY_SUPPORT_LUNBO_CACHING_DEVICES = "support_lunbo_caching_devices";

    /**
     * Not the same key as KEY_LOGCAT_CONFIG, whose text is new_logcat_config; the two never share
     * a value.
     */
    public static final String KEY_LOGCAT_FILTER = "logcat_filter";

    /**
     * Distinct from KEY_DEFAULT_USE_SOFT_DECODE_DEVICES; both constants mention soft decoding but
     * point at different key texts.
     */
    public static final String KEY_LIVE_PROGRAM_USE_SOFT_DECODE_DEVICES = "live_program_use_soft_decode_devices";

    /**
     * 播放超时配置
     */
    public static final String KEY_PLAYER_TIMEOUT_CONFIG = "player_timeout_config";

    /**
     * The key text is http_connection_config, which matches the constant suffix in lowercase.
     */
    public static final String KEY_HTTP_CONNECTION_CONFIG = "http_connection_config";

    /**
     * 数据采集配置key
     */
    public static final String KEY_COLLECT_CONFIG = "data_collect_config";

    /**
     * 日志配置key
     */
    public static final String KEY_LOGCAT_CONFIG = "new_logcat_config";

    /**
     * 判断进入历史时间
     */
    public static final String KEY_BECOME_HISTORY_THRESHOLD_CONFIG = "become_history_threshold";

    /**
     * 动态DNS配置
     */
    public static final String KEY_OPEN_DNSPOD = "dnspod_control";

    /**
     * 是否开启开机Splash广告
     */
    public static final String KEY_OPEN_DANBEI_SPLASH = "znds_ad";

    /**
     * 不支持4K的设备
     */
    public static final String KEY_4K_NO_SUPPORT_DEVICES = "4k_no_support_devices";

    /**
     * The key text keeps the show_ prefix, but the related background key on the next field does
     * not: it is customer_background.
     */
    public static final String KEY_CUSTOMER_SERVICE = "show_customer_service";

    /**
     * The literal wraps onto the next line but is still the single string customer_background.
     */
    public static final String KEY_CUSTOMER_SERVICE_BACKGROUND =
            "customer_background";

    /**
     * 控制buy vip 按钮的显示和隐藏
     */
    public static final String KEY_SHOW_BUY_VIP_BUTTON = "show_buy_vip_button";

    /**
     * 控制renew按钮显示
     */
    public static final String KEY_SHOW_RENEW_BUTTON = "show_renew_button";

    /**
     * 本地自定义频道配置
     */
    public static final String KEY_LOCAL_CUSTOM_CHANNEL = "local_custom_channel_config";

    /**
     * v2 插件配置
     */
    public static final String KEY_V2_PLUGIN_CONFIG = "v2_plugin_config";

    public static final String KEY_SHOW_MINI_VIDEO = "show_mini_video";

    public static final String KEY_SWITCH_PROVIDER_CONFIG = "switch_provider_config";

    /**
     * vip价格配置
     */
    public static final String KEY_VIP_PRICE_CONFIG = "vip_price_config";

    /**
     * Neither the key text nor the constant states a unit for this interval.
     */
    public static final String KEY_AUTO_START_DELAY_INTERVAL = "auto_start_delay_interval";

    /**
     * 默认使用软解码的机型
     */
    public static final String KEY_DEFAULT_USE_SOFT_DECODE_DEVICES =
            "default_use_soft_decode_devices";

    /**
     * 使用系统音量调节的机型
     */
    public static final String KEY_USE_SYSTEM_VOLUME_ADJUST_DEVICES =
            "volume_shield_device";

    /**
     * 解码配置
     */
    public static final String KEY_DECODE_CONFIG = "decode_config";

    /**
     * 提示显示次数
     */
    public static final String KEY_HINT_SHOW_TIMES = "hint_show_times";

    /**
     * This constant has no comment of its own; the comment that follows belongs only to
     * KEY_LAUNCHER_TASK_INTERVAL, whose text is launcher_task_sync_interval.
     */
    public static final String KEY_LIVE_TV_SYNC_INTERVAL = "live_tv_sync_interval";
    /**
     * 数据同步间隔
     */
    public static final String KEY_LAUNCHER_TASK_INTERVAL = "launcher_task_sync_interval";

    /**
     * The key text url_paramteters_url is spelled differently from the constant name; lookups
     * compare the string, so it must stay exactly as written.
     */
    public static final String KEY_URL_PARAMTERS_URL = "url_paramteters_url";

    /**
     * 支持人脸控制播放状态的设备
     */
    public static final String KEY_FACE_CONTROL_PLAY_STATE_SUPPORT_DEVICES =
            "face_control_play_state_support_devices";

    /**
     * Paired with the next field: one key names an item-count limit and the other a byte limit,
     * under separate texts.
     */
    public static final String KEY_MAX_API_CACHE_ITEM_SIZE = "max_api_cache_item_size";

    public static final String KEY_MAX_API_CACHE_BYTE_SIZE = "max_api_cache_byte_size";

    /**
     * Separate from metro_carousel_switch_interval above, although both concern metro timing.
     */
    public static final String KEY_METRO_FORCE_REFRESH_INTERVAL =
            "metro_force_refresh_interval";

    /**
     * 微信配置
     */
    public static final String KEY_WEIXIN_CONFIG = "weixin_config";

    public static final String KEY_SYNC_MAX_COUNT = "sync_max_count";

    /**
     * 触摸配置
     */
    public static final String KEY_TV_TOUCH_CONFIG = "touch_config";

    /**
     * 同步服务器时间的间隔
     */
    public static final String KEY_SYNC_SERVER_TIME_INTERVAL = "sync_server_time_interval";

    /**
     * 视频提示的显示时间
     */
    public static final String KEY_VIDEO_TIME_TIP_PROMPT_SHOW_TIME =
            "video_time_tip_prompt_show_time";

    /**
     * 视频提示的提示间隔
     */
    public static final String KEY_VIDEO_TIME_TIP_PROMPT_GAP = "video_time_tip_prompt_gap";

    /**
     * 视频提示显示的内容
     */
    public static final String KEY_VIDEO_TIME_TIP_PROMPT_CONFIG =
            "video_time_tip_prompt_config";

    /**
     * v2 版本眼睛保护配置
     */
    public static final String KEY_EYE_PROTECT_CONFIG_V2 = "v2_eye_protect_config";

    /**
     * 升级对话框取消按钮配置
     */
    public static final String KEY_UPGRADE_DIALOG_CANCEL_BUTTON_CONFIG
            = "upgrad_dialog_cancel_button_config";

    /**
     * Metro数据配置参数
     */
    public static final String KEY_METRO_ITEM_CONFIG = "metro_item_config";

    /**
     * 支持视频缓存的设备名
     */
    public static final String KEY_SUPPORT_VIDEO_CACHING_DEVICES = "support_video_caching_devices";

    /**
     * 域名与IP映射
     */
    public static final String KEY_DOMAIN_IP_MAPPING = "domain_ip_mapping";

    /**
     * 微信照片轮播时长配置
     */
    public static final String KEY_WEIXIN_PHOTO_SLIDE_DURATION_CONFIG = "weixin_photo_slide_duration_config";

    /**
     * 试看结束给予提示的次数
     */
    public static final String KEY_PROMPT_PAY_FOR_TRY_PLAY_COUNT = "prompt_pay_for_try_play_finish";

    /**
     * 账号的WebSocket配置
     */
    public static final String KEY_ACCOUNT_WEB_SOCKET = "websocket";

    /**
     * 开机启动页
     */
    public static final String KEY_SPLASH_CONFIG = "splash_config";

    /**
     * The last key in the class; like several others, its text ends in _devices.
     */
    public static final String KEY_DELAY_VIDEO_OUTPUT_DEVICES = "delay_video_output_devices";

}
