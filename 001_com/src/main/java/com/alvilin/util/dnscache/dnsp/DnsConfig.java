/*
 * Holds resolver settings as strings in one default record, built when the class loads. The
 * getters read the server prefix, id and key from that record. initCfg copies the overdue percent
 * and the resolver switch into static fields that other classes read. Until initCfg runs,
 * enableDnsPod keeps its initial true and the cache percent keeps its own default.
 */
package com.alvilin.util.dnscache.dnsp;

import com.alvilin.util.dnscache.cache.DnsCacheManager;

/**
 * 配置文件管理
 */
public class DnsConfig {
	private static final String TAG = "DnsConfig";

	public static boolean DEBUG = false;
	public static boolean enableDnsPod = true; // 使用 DNSPOD 的dns解析平台
	
	private static ConfigData sConfigData = null;
	static {
		sConfigData = createDefault();
	}

	public static String getDnspodServer() {
		return sConfigData.DNSPOD_SERVER_API;
	}
	
	public static String getDnspodId() {
		return sConfigData.DNSPOD_ID;
	}
	
	public static String getDnspodKey() {
		return sConfigData.DNSPOD_KEY;
	}
	
	public static void initCfg() {
		syncConfig(sConfigData);
	}
	
	private static ConfigData createDefault() {
		ConfigData config = new ConfigData();
		
		config.HTTPDNS_SWITCH					= "1";
		config.SCHEDULE_TIMER_INTERVAL			= "60000";
		config.IP_OVERDUE_PERCENT	 			= "75";
		config.IS_DNSPOD_SERVER 				= "1";
		config.DNSPOD_SERVER_API 				= "http://119.29.29.29/d?ttl=1&dn=";
		config.DNSPOD_ID 						= "YOUR_DNSPOD_ID";
		config.DNSPOD_KEY 						= "YOUR_DNSPOD_KEY";
		
		return config;
	}
	
	private static void syncConfig(final ConfigData config) {
		
		if (config != null) {
	        // A non-numeric percent string makes Integer.valueOf throw NumberFormatException, and
	        // nothing here catches it.
	        DnsCacheManager.ip_overdue_percent = Integer.valueOf(config.IP_OVERDUE_PERCENT);
	        // Only the exact string "1" turns the resolver on. Null or any other value turns it
	        // off.
	        enableDnsPod = "1".equals(config.IS_DNSPOD_SERVER) ? true : false;

		}
	}
	
	private static class ConfigData {
		
		String HTTPDNS_SWITCH 			= "";	// 全局开关
		String SCHEDULE_TIMER_INTERVAL 	= "";
		String IP_OVERDUE_PERCENT 		= "";	// 设置IP地址过期的百分比 --- 过期百分比之后会重新领取 	
		String IS_DNSPOD_SERVER 		= null; // 使用 DNSPOD 的dns解析平台
		String DNSPOD_SERVER_API 		= null; // dnspod 解析 api 接口地址
		String DNSPOD_ID 				= null; // dnspod 的 ID 地址
		String DNSPOD_KEY 				= null; // dnspod 的密钥
	}
}
