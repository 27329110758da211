/*
 * Wraps the Umeng analytics SDK: init configures it with the install channel, and events go out
 * through report or reportWithCommonParameter. Event parameters are string maps. convertToUmengMap
 * turns an object map into that form. getCommonParams takes the shared URL parameters and swaps
 * device_id for its length. reportWithCommonParameter chains these, adding one key to the common
 * parameters and passing the map to report.
 */
package com.alvilin.common.util;

import android.content.Context;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng上报所有接口类
 * <p>
 */
public class UmengUtil {
	private static final String TAG = "UmengUtil";
	private static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
	/**
	 * Read once at class load, so init always uses the channel known at that moment.
	 */
	private static final String UMENG_CHANNEL = com.alvilin.base.util.SystemUtil
			.getInstallChannel();
	public static final String KEY_EVENT_VV = "ev_vv";
	
	public static final String KEY_EVENT_DEVICE_ID = "ev_device_id";
	
	// device_id  값이 비여있는 경우
	public static final String KEY_EVENT_EMPTY_DEVICE_ID = "ev_empty_device_id";
	
	public static final String KEY_EVENT_ADVERTISING = "ev_advertising_play";
	
	public static final String KEY_EVENT_VIP_PAY = "ev_vip_pay";
	
	public static final String KEY_EVENT_PROGRAM_INFO_SHOW = "program_info_show";

	public static final String KEY_EVENT_AUTO_SHOW_RECOMMEND_WHEN_PLAY_COMPLETED = "auto_show_recommend_when_play_completed";

	public static final String KEY_EVENT_BACK_RECOMMEND = "back_recommend";

	public static final String KEY_EVENT_BACK_RECOMMEND_CLICK = "back_recommend_click";

	public static final String KEY_EVENT_RECOMMEND_WHEN_PLAY_COMPLETED_CLICK = "recommend_when_play_completed_click";

	public static final String KEY_EVENT_VIDEO_ERROR_CODE = "video_error_code";

	public static final String KEY_EVENT_VIDEO_PLAY_COUNT = "video_play_count";
	
	public static final String KEY_EVENT_PAY_PAGE_SHOW_FAILED = "pay_page_show_failed";
	
	public static final String KEY_EVENT_PAY_PAGE_SHOW_COUNT = "pay_page_show_count";	
	
	public static final String KEY_EVENT_PAY_PAGE_SHOW_FAILED_V2 = "pay_page_show_failed_v2";
	
	public static final String KEY_EVENT_PAY_FAMILY_PAGE_SHOW_FAILED = "pay_family_page_show_failed";
	
	public static final String KEY_EVENT_PAY_FAMILY_PAGE_SHOW_COUNT = "pay_family_page_show_count";	
	
	public static final String KEY_EVENT_PAY_FAMILY_PAGE_SHOW_FAILED_V2 = "pay_family_page_show_failed_v2";
	
	public static final String KEY_REASON = "reason";
	
	public static final String KEY_EVENT_AUTO_SHOW_WECHAT_WORK = "auto_show_wechat_work";
	
	public static final String KEY_EVENT_WECHAT_WORK_PAGER = "wechat_work_pager";
	
	public static void init(Context context) {
        UMConfigure.init(context, UMENG_APPKEY,UMENG_CHANNEL, 2, null);
        UMConfigure.setProcessEvent(true);
    }

	/**
	 * 매개변수map 생성하다
	 * 
	 * @param map
	 * @return
	 */
	public static Map<String, String> convertToUmengMap(
			Map<String, Object> map) {
		// Builds a new map instead of changing the input. Null values become "" and others their
		// toString(), so {count=3, tag=null} becomes {count="3", tag=""}. When
		// CollectionUtil.isNotEmpty rejects the input, an empty map is returned.
		Map<String, String> umap = new HashMap<String, String>();
		if (CollectionUtil.isNotEmpty(map)) {
			Object value;
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				value = entry.getValue();
				umap.put(entry.getKey(), value == null ? "" : value.toString());

			}

		}
		return umap;
	}

	/**
	 * 공통 매개변수 생성, device_id 는 길이로 바꾼다
	 * 
	 * @return
	 */
	public static Map<String, String> getCommonParams() {
		Map<String, String> params = UrlParamsModel.getCommonParams();
		try {
			// Only the length of device_id is sent, not the id itself: a 16-character id becomes
			// "16", and a missing or empty one becomes "0".
			String deviceId = params.get("device_id");
			params.put("device_id", StringUtil.isEmpty(deviceId) ? "0" : String.valueOf(deviceId.length()));
			
			LogUtil.d(TAG, "getCommonParams: " + params);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 이벤트를 Umeng 에 보고한다.
	 * 
	 * @param eventName
	 * @param map
	 */
	public static void report(String eventName, Map<String, String> map) {
		try {
			LogUtil.d(TAG, "report: start --> key = " + eventName + ",params = " + map);
			// Events are always sent with the application context. Any Throwable, including one
			// from the SDK, is printed instead of reaching the caller.
			MobclickAgent.onEvent(AlvilinApplication.getAppContext(), eventName, map);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void reportWithCommonParameter(String eventName,
			String key, String value) {
		try {
			Map<String, String> map = getCommonParams();
			// The added key overwrites a common parameter of the same name, so passing device_id
			// replaces the length computed in getCommonParams.
			map.put(key, value);
			report(eventName, map);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
