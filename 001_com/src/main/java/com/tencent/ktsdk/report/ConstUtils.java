/*
 * Holds reporting state in mutable public static fields, alongside fixed string keys and event ids
 * held as compile-time constants. The static fields start as false or empty and are shared by any
 * code in the process. No synchronization is shown, so what a reader sees depends on the order of
 * writes.
 */
package com.tencent.ktsdk.report;

/**
 * 用于保存一些常量的tag
 */
public class ConstUtils {
    /**
     * Starts false and nothing here sets it, so it changes only when other code writes it.
     */
    public static boolean isInitReport = false;
    /**
     * Empty string rather than null, so it can be read before assignment without a null check.
     */
    public static String deviceBD = "";
    public static String deviceMD = "";
    public static String mtaAppKey = "";

    public static final String START_SETTING_FLAG = "start_setting_flag";
    // plugin request time
    public static final String PLUGIN_REQUEST_TIME = "plugin_request_time";

    // cpu core number
    public static final String CPU_CORE_NUMBER = "cpu_core_number";

    /**
     * These final fields are initialized with string literals, so Java inlines them into callers
     * at compile time; changing a value means recompiling those callers.
     */
    public static final String BOX_MODEL = "box_model";
    public static final String BOX_BOARD = "box_board";
    public static final String BOX_ETHERNET_MAC = "box_ethernet_mac";
    public static final String BOX_MEMORY_SIZE = "box_memory_size";
    public static final String BOX_PT = "box_pt";
    public static final String BOX_OTT_FLAT = "box_ott_flag";
    public static final String BOX_PLATFORM_ID = "box_platform_id";
    public static final String BOX_CHANNEL = "box_channel";
    public static final String BOX_IP = "box_ip";
    public static final String BOX_GUID_SECRET = "box_guid_secret";
    public static final String BOX_GUID = "box_guid";
    public static final String BOX_START_TIME = "box_start_time";
    public static final String BOX_END_TIME = "box_end_time";
    public static final String BOX_MTA_KEY = "box_mat_key";

    public static final String STAT_EVENT_ID = "unisdk_auto_tv_unisdk_uastream"; // 统一event_id,区分不同事件

    // 电视整机使用时长,从开机到关机
    public static final String EVENT_ID_TV_USE_TIME = "unisdk_auto_tv_use_time";
    // 电视机开机事件上报,冷启动上报事件
    public static final String EVENT_ID_TV_REBOOT = "unisdk_auto_device_auto_startup";
    // APP 冷启动启动事件,桌面启动事件
    public static final String EVENT_ID_LAUNCHER_START = "unisdk_auto_launcher_action_cool_start";
    // TV注册上报事件
    public static final String EVENT_ID_TV_GET_GUID = "unisdk_auto_tv_get_guid";
    // SDK 初始化后上报消息
    public static final String EVENT_ID_SDK_INIT = "unisdk_auto_video_auto_startup";


}
