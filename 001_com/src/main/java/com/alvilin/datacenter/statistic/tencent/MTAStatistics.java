/*
 * Wraps event reporting through the StatService and WDKService statistics SDKs behind static
 * helpers. initMTAConfig is meant to run first: it reads an online switch through
 * readMtaReportConfig, sets report domains and SDK options, and then starts the stat service with
 * an app key taken from the manifest meta-data. That switch fills two static fields.
 * trackCustomEvent, onResume and onPause check those fields and then either drop the report, send
 * it under one replacement event name, or pass it through unchanged. Callers build event
 * properties with getCommonProperties or getProperties, which add device and login identifiers to
 * each report.
 */
package com.alvilin.datacenter.statistic.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mid.api.MidService;
import com.tencent.omg.WDK.WDKConfig;
import com.tencent.omg.WDK.WDKService;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.api.DeviceInfoUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.auth.AuthApi;
import com.alvilin.critical.auth.AuthManager;

import java.util.Properties;

import org.json.JSONObject;

public class MTAStatistics {
	private static final String TAG = "MTAStatistics";
	
	// 门户页面数据上报
	public static final String EVENT_LAUNCHER_ENTER_PAGE = "launcher_enter_page";
	
	// 页面刷新异常上报
	public static final String EVENT_PAGE_REFRESH_ERROR = "page_refresh_error";
	
	/**
	 * 频道页数据上报
	 */
	public static final String EVENT_CHANNEL_TAB_CLICKED = "channel_tab_clicked";
	public static final String EVENT_CHANNEL_LOAD_FINISHED = "channel_load_finished";
	public static final String EVENT_CHANNEL_ENTER_DETAIL = "channel_enter_detail";
	
	/**
	 * 排行榜数据上报
	 */
	public static final String EVENT_TOPLIST_TAB_FOCUSED = "toplist_tab_focused";
	public static final String EVENT_TOPLIST_LOAD_FINISHED = "toplist_load_finished";
	public static final String EVENT_TOPLIST_ENTER_DETAIL = "toplist_enter_detail";
	
	/**
	 * 剧集页数据上报
	 */
	public static final String EVENT_DETAIL_LOAD_FINISHED = "detail_load_finished";
	public static final String EVENT_DETAIL_PLAY_CLICKED = "detail_play_clicked";
	public static final String EVENT_DETAIL_RECOMMEND_SHOW = "detail_recommend_show";
	public static final String EVENT_DETAIL_RECOMMEND_ITEM_CLICKED = "detail_recommend_item_clicked";
	public static final String EVENT_DETAIL_SELECTIONS_BUTTON_SHOW = "detail_selections_button_show";
	public static final String EVENT_DETAIL_SELECTIONS_ITEM_CLICKED = "detail_selections_item_clicked";
	
	/**
	 * 搜索结果数据上报
	 */
	public static final String EVENT_SEARCH_RESULT_ITEM_NUM = "search_result_item_num";
	public static final String EVENT_SEARCH_RESULT_ITEM_CLICKED = "search_result_item_clicked";
	
	
	/**
	 * 轮播专题页数据上报
	 */
	public static final String EVENT_TOPIC_LOAD_FINISHED = "topic_load_finished";
	public static final String EVENT_TOPIC_ENTER_DETAIL = "topic_enter_detail";
	public static final String EVENT_TOPIC_SUBTYPE_CLICKED = "topic_subtype_clicked";
	
	/**
	 * 我的总右下历史记录页上报
	 */
	public static final String EVENT_MY_HISTORY_LIST_SHOW = "my_history_list_show";
	public static final String EVENT_MY_HISTORY_LIST_CLICKED = "my_history_list_clicked";

	
	/**
	 * 南川鉴权异常上报
	 */
	public static final String EVENT_NANCHUAN_AUTH_ERROR = "nanchuan_auth_error";
	
	/**
	 * 统计异常上报
	 */
	public static final String EVENT_ALVILIN_STATISTIC_ERROR = "alvilin_statistic_error";
	
	/**
	 * 获取GUID时发生的异常
	 */
	public static final String EVENT_GET_GUID_ERROR = "get_guid_error";
	
	/**
	 * 获取UUID时发生的异常
	 */
	public static final String EVENT_GET_UUID_ERROR = "get_uuid_error";
	
	/**
	 * 事件参数key
	 */
	public static final String KEY_SCENE_ID = "scene_id";
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_CHANNEL_NAME = "channel_name";
	public static final String KEY_NUM = "num";
	public static final String KEY_CID = "cid";
	public static final String KEY_TO_CID = "to_cid";
	public static final String KEY_KEYWORD = "keyword";
	public static final String KEY_PAGE_ID = "page_id";
	public static final String KEY_ERROR_MSG = "error_msg";
	public static final String KEY_TOP_ID = "top_id";
	public static final String KEY_TOP_NAME = "top_name";
	public static final String KEY_SUBTYPE = "subtype";
	public static final String KEY_TAB_NAME = "tab_name";
	public static final String KEY_TOPIC_ID = "topic_id";
	public static final String KEY_TOPIC_NAME = "topic_name";
	public static final String KEY_PRE_INFO = "pre_info";
	
	/**
	 * 公共属性中需要上报的元素
	 */
	public static final String KEY_GUID = "guid";
	public static final String KEY_OPEN_ID = "openid";
	public static final String KEY_OPEN_TYPE = "openid_type";
	public static final String KEY_QUA = "qua";
	public static final String KEY_APK_NAME = "apk_name";
	public static final String KEY_WLAN_MAC = "wlan_mac";
	public static final String KEY_ETH_MAC = "eth_mac";
	
	public static final String KEY_PRE_PAGE = "pre_page";
	
	/**
	 * Master switch read from online config. While it is false, trackCustomEvent, onResume and
	 * onPause return without reporting. It starts true, so reports flow before initMTAConfig runs
	 * or when the config is empty.
	 */
	private static boolean sReportMtaEvents = true;
	/**
	 * When non-empty, every custom event and each resume or pause is reported under this single
	 * name instead of its own.
	 */
	private static String sReplaceEvent;
	
	/**
	 * 
	 * 获取各个按键和界面上需要做统计的属性，
	 * 为了规避、避免key是空时报pointer异常，此处使用put封装
	 */
	public static Properties getCommonProperties() {
		// A new Properties is built on each call, so callers can add their own keys without
		// changing other reports. The guid is also read fresh each time.
		Properties p = new Properties();
		
		String guid = AuthManager.getGuid();
		put(p, KEY_GUID, guid);
		
		// The page id is the simple class name of the current top activity. When no activity is on
		// top, the key is left out rather than sent empty.
		Activity topActivity = AlvilinApplication.getTopActivity();
		if (topActivity != null) {
			put(p, KEY_PAGE_ID, topActivity.getClass().getSimpleName());
		}
		put(p, KEY_OPEN_ID, "");
		put(p, KEY_OPEN_TYPE, "qq");
		put(p, KEY_QUA, AuthApi.getQua());
		put(p, KEY_APK_NAME, ApplicationInfo.sPackageName);
		put(p, KEY_WLAN_MAC, DeviceInfoUtil.getWlanMac());
		put(p, KEY_ETH_MAC, DeviceInfoUtil.getEthMac());
		
		return p;
	}
	
	/**
	 * Properties is a Hashtable, which throws NullPointerException on a null key or value. This
	 * helper skips the put instead, so a missing guid or MAC address simply leaves that key out. A
	 * null p is ignored too.
	 */
	public static void put(Properties p, Object key, Object value) {
		if (p == null || key == null || value == null) {
			return;
		}
		
		p.put(key, value);
	}
	
	/**
	 * Returns the common set plus one extra pair. If either key or value is null, the pair is
	 * dropped and only the common set comes back. A key equal to a common key overwrites it; for
	 * example, passing KEY_PAGE_ID replaces the activity name.
	 */
	public static Properties getProperties(Object key, Object value) {
		Properties ps = getCommonProperties();
		if (key != null && value != null) {
			ps.put(key, value);
		}
		
		return ps;
	}
	
	public static void trackCustomEvent(Context context, String event,
			 							Properties properties) {
		if (!sReportMtaEvents) {
			return;
		}
		
		// In replace mode the caller's event name is ignored, but the caller's properties are
		// still sent.
		if (StringUtil.isNotEmpty(sReplaceEvent)) {
			WDKService.trackCustomEvent(context, sReplaceEvent, properties);
		} else {
			WDKService.trackCustomEvent(context, event, properties);
		}
	}
	
	public static void onResume(Context context) {
		if (!sReportMtaEvents) {
			return;
		}
		// In replace mode, resume and pause are not given to StatService session tracking. Each
		// becomes the replacement custom event with only the common properties, so resume and
		// pause reports cannot be told apart.
		if (StringUtil.isNotEmpty(sReplaceEvent)) {
			WDKService.trackCustomEvent(context, sReplaceEvent, getCommonProperties());
		} else {
			StatService.onResume(context);
		}
	}
	
	public static void onPause(Context context) {
		if (!sReportMtaEvents) {
			return;
		}
		if (StringUtil.isNotEmpty(sReplaceEvent)) {
			WDKService.trackCustomEvent(context, sReplaceEvent, getCommonProperties());
		} else {
			StatService.onPause(context);
		}
	}
	
	public static void initMTAConfig(Context context) {
		// The config is read first, so the switch fields are set before the SDK is started below.
		readMtaReportConfig();
		MidService.setMidRequestUrl("http://pingmid.play.ott.video.qq.com:80");
		WDKConfig.setLogReportDomain("log-oma.play.ott.video.qq.com");
		WDKConfig.setStateReportDomain("omgmta.play.ott.video.qq.com");
		WDKService.onCreate();
		WDKConfig.setMaxStoreEventCount(1024);
		WDKConfig.setMaxSendRetryCount(3);
		// Debug builds turn on SDK debug output. Release builds turn it off and let both SDKs
		// catch uncaught exceptions. Both branches pass the same send strategy value.
		if (ApplicationInfo.DEBUG) {
			StatConfig.setDebugEnable(true);
			WDKConfig.setDebugEnable(true);
			WDKConfig.setStatSendStrategy(0);
		} else {
			StatConfig.setDebugEnable(false);
			WDKConfig.setDebugEnable(false);
			StatConfig.setAutoExceptionCaught(true);
			WDKConfig.setAutoExceptionCaught(true);
			WDKConfig.setStatSendStrategy(0);
		}
		// The guid is read once here as the custom user id. Unlike getCommonProperties, this call
		// does not pick up a guid that becomes available later.
		WDKConfig.setCustomUserId(context, AuthManager.getGuid());
		// init appkey
		try{
			// The app key comes from the TA_APPKEY meta-data entry. If the application has no
			// meta-data, the stat service is not started at all. If the entry is missing, appKey
			// is null and is passed on as it is. A failed lookup is only printed and does not stop
			// initialisation.
			android.content.pm.ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
            	String appKey = info.metaData.getString("TA_APPKEY");
            	StatService.startStatService(context, appKey, "2.0.2");
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	// Maps a channel permission to the channel id used in reports
	public static String getChannelId(int permission) {
		String channelId = null;
		// Only the listed permission values map to names; for example, 4 gives "cartoon". Any
		// other value, such as 0 or 8, gives "other", so the result is never null.
		switch (permission) {
		case 1:
			channelId = "tv";
			break;
		case 4:
			channelId = "cartoon";
			break;
		case 2:
			channelId = "movie";
			break;
		case 3:
			channelId = "variety";
			break;
		case 6:
			channelId = "music";
			break;
		case 9:
			channelId = "prevue";
			break;
		case 5:
			channelId = "sport";
			break;
		case 7:
			channelId = "children";
			break;
		default:
			channelId = "other";
			break;
		}
		return channelId;
	}
	
	
	private static void readMtaReportConfig() {
		try {
			// mta_report_config: {"report": 1/0, "replace_event": "..."}
			String jsonConfig = OnlineParamsLoader.getString("mta_report_config");
			Log.d(TAG, "mta config : " + jsonConfig);
			// An empty or missing config restores the defaults: reporting on and no replacement
			// name.
			if (StringUtil.isEmpty(jsonConfig)) {
				sReportMtaEvents = true;
				sReplaceEvent = null;
			} else {
				JSONObject json = new JSONObject(jsonConfig);
				// Reporting stays on only when "report" is exactly 1. A missing key yields -1, so
				// a config such as {"replace_event":"x"} with no report field turns reporting off.
				sReportMtaEvents = json.optInt("report", -1) == 1;
				// optString returns an empty string when the key is absent, and the isNotEmpty
				// checks treat that as no replacement.
				sReplaceEvent = json.optString("replace_event");
				LogUtil.t(TAG, "report mta events : " + sReportMtaEvents + " replace event: " + sReplaceEvent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
