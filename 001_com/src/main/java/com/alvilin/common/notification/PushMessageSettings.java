/*
 * Decides whether a bookmark update may raise a chase-drama or guess-like push message, shows at
 * most one such message, and persists the related user and date settings. pushIfAllowed chains
 * four gates: the live-video switch equals 1, the current hour is listed in the online config, the
 * daily count is under its limit, and the device is a mobile phone. It then shows one message,
 * counts it toward the daily limit and dispatches its statistics map. The static helpers read the
 * "push_msg_notify_allow_config_json" online parameter, and store values through SerializeUtils
 * and the default SharedPreferences.
 */
package com.alvilin.common.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.manager.VideoManager;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.BookmarkUpdate;
import com.alvilin.common.notification.pushMessage.ChaseDramaPushMessage;
import com.alvilin.common.notification.pushMessage.GuessLikePushMessage;
import com.alvilin.common.notification.pushMessage.PushMessage;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.app.LauncherSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushMessageSettings {
	
	private static final String TAG = "PushMessageHandler";
	
	private BackendService backend;
	private static List<String> recentIds = new ArrayList<String>();
	
	/**
	 * Throws IllegalArgumentException on a null backend. That backend is later used as the Context
	 * for preferences and as the target for session events.
	 */
	public PushMessageSettings(BackendService context)
			throws IllegalArgumentException {
		if (context == null) {
			throw new IllegalArgumentException("The argument context can not be null");
		}
		this.backend = context;
	}
	
	/**
	 * Seeded from SystemUtil.currentTimeMillis(), so every hour and date check in this class
	 * shares that time source.
	 */
	public static Calendar now() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(SystemUtil.currentTimeMillis());
		return calendar;
	}
	
	/**
	 * Returns true only when the "hours" array holds an object whose "hour" equals the current
	 * 0-23 hour. Example: at 14:30, [{"hour":14}] allows the push. A missing or malformed config
	 * returns false.
	 */
	private static boolean isCurrentHourAllowed() {
		// Chinese: 判断当前小时是否所设定的小时值。
		// 本函数返回值表达当前小时是否允许
		int hour = now().get(Calendar.HOUR_OF_DAY);
		String pushMsgNotifyAllowConfigJson = OnlineParamsLoader.getString("push_msg_notify_allow_config_json");
		try {
			JSONObject jsonObject = new JSONObject(pushMsgNotifyAllowConfigJson);
			JSONArray jsonArray = jsonObject.getJSONArray("hours");
			int jsonLength = jsonArray.length();
			for (int i = 0; i < jsonLength; i++) {
				JSONObject jobj = jsonArray.getJSONObject(i);
				int ihour = jobj.getInt("hour");
				if (ihour == hour) {
					LogUtil.d(TAG, "current hour is allowed:" + hour);
					return true;
				}
			}
			LogUtil.d(TAG, "current hour is NOT allowed:" + hour);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns false when the config or "max_times_daily" is missing. A negative limit means
	 * unlimited and 0 blocks all day. A positive limit is compared with the stored count for
	 * today. Example: limit 3 with 3 already shown gives false.
	 */
	private static boolean checkDailyLimit(Context context) {
		// Chinese: 每天的运营弹窗消息的数量有配置限制，可以根据配置判断
		int allowTimes;
		try {
			String pushMsgNotifyAllowConfigJson = 
					OnlineParamsLoader.getString("push_msg_notify_allow_config_json");
			JSONObject jsonObject = new JSONObject(pushMsgNotifyAllowConfigJson);
			allowTimes = jsonObject.getInt("max_times_daily");
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		if (allowTimes < 0) {
			// Chinese: 如果配置不合法（小于0的值不合法），那么不限制。
			return true;
		} else if (allowTimes == 0) {
			// Chinese: 如果配置限制为0次，那么全天不显示。
			LogUtil.e(TAG, "push message is forbidden all day.");
			return false;
		} else {
			// Chinese: 当前的日期字符串，yyyy-MM-dd 形式
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(SystemUtil.currentTimeMillis()));
			final Context appContext = context;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			// Chinese: 以前记录的日期，yyyy-MM-dd 形式
			String lastDate = preferences.getString("push_message_last_pop_date", "2000-01-01");
			if (lastDate.equals(today)) {
				// Chinese: 判断是否累计到限制的次数。
				int times = LauncherSettings.getPushMessageRecordTimes(context);
				if (times >= allowTimes) {
					LogUtil.d(TAG, "push msg got the max times:" + times);
					return false;
				}
			} else {
				// Chinese: 新的天，那么需要把post那天日期记录，顺便把前一天的记录的创建次数清空
				LogUtil.d(TAG, "push msg record is fresh today");
				// On a new day the date and a zeroed count are written with two separate commits.
				// This reset happens only when pushIfAllowed reaches this gate.
				preferences.edit().putString("push_message_last_pop_date", today).commit();
				preferences.edit().putInt("push_message_record_times", 0).commit();
			}
			return true;
		}
	}

	public static void saveFirstResumeDate()
	{
		Calendar cl = PushMessageSettings.now();
		long date = cl.getTimeInMillis();
		SerializeUtils.getDefaultInstance().write("the_first_time_resume_app_date", date);
	}
	
	public static Long getFirstResumeDate()
	{
		Long firstResumeDate = SerializeUtils.getDefaultInstance().read("the_first_time_resume_app_date",
				long.class);
		
		return firstResumeDate;
	}
	
	public static void saveCalendarDate(long mDate)
	{
		SerializeUtils.getDefaultInstance().write("the_record_calender_for_date", mDate);
	}
	
	public static Long getCalendarDate()
	{
		Long calenderDate = SerializeUtils.getDefaultInstance().read("the_record_calender_for_date",
				Long.class);
		return calenderDate;
	}
	
	public static void setLiveVideoPushAllowed(int val) {
		SerializeUtils.getDefaultInstance().write("allow_push_msg_in_live_video_settings", val);
	}
	
	/**
	 * An unset value defaults to 1, and pushIfAllowed treats 1 as allowed.
	 */
	public static Integer getLiveVideoPushAllowed() {
		Integer integer = SerializeUtils.getDefaultInstance().read("allow_push_msg_in_live_video_settings", Integer.class);
		if (integer == null) {
			return 1;
		}
		return integer;
	}
	
	/**
	 * Falls back to 7 when the config is missing or malformed, or lacks "guess_like_forbid_days".
	 */
	public static int getGuessLikeForbidDays() {
		// Chinese: 从json配置上获取“force a period time without guesslike records”
		// 如果没有配置，则返回7天，假设是一周。
		int forbidDays = 7;
		try {
			String pushMsgNotifyAllowConfigJson = OnlineParamsLoader.getString("push_msg_notify_allow_config_json");
			JSONObject jsonObject = new JSONObject(pushMsgNotifyAllowConfigJson);
			forbidDays = jsonObject.getInt("guess_like_forbid_days");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return forbidDays;
	}
	
	public static void allowGuessLike() {
		LogUtil.d("PushMessageGuessLike", "setGuessLikeMsgIsAllowed called!");
		// Chinese: 设定允许猜你喜欢推荐。
		SerializeUtils.getDefaultInstance().write(
				"PushMessageHandler.guess_like_user_action", "allowed");
	}
	
	public static void blockGuessLike() {
		// Chinese: 设定推荐消息暂时停止。
		SerializeUtils.getDefaultInstance().write(
				"PushMessageHandler.guess_like_user_action", "blocked");
	}
	
	/**
	 * When nothing is stored, this and isGuessLikeAllowed both return false. The unset state
	 * therefore counts as neither blocked nor allowed.
	 */
	public static boolean isGuessLikeBlocked() {
		// Chinese: true - 猜你喜欢暂停中。
		// false - 猜你喜欢可以推荐。
		String action = SerializeUtils.getDefaultInstance().read(
				"PushMessageHandler.guess_like_user_action", String.class);
		if (action != null) {
			return action.equals("blocked");
		}
		
		return false;
	}
	
	public static boolean isGuessLikeAllowed() {
		String action = SerializeUtils.getDefaultInstance().read(
				"PushMessageHandler.guess_like_user_action", String.class);
		if (action != null) {
			return action.equals("allowed");
		}
		
		return false;
	}
	
	/**
	 * Throws on a null or empty update. It also throws when the action types are missing or differ
	 * in size from the bookmarks. A disallowed push, or a token that is not UpdateFlags, returns
	 * silently.
	 */
	public final void pushIfAllowed(BookmarkUpdate update) throws IllegalArgumentException
	{
		if (update == null || update.bookmarks == null || update.bookmarks.size() <= 0) {
			throw new IllegalArgumentException("program information is unexpected");
		}
		
		final BackendService c = backend;
		// Chinese: 首先要检查所设定的开关消息是否打开
		Integer lvBoolval = getLiveVideoPushAllowed();
		LogUtil.d(TAG, "checkIfAllowedByLiveVideoSettings:" + lvBoolval);
		// 如果在直播软件开启运营消息，那么检查自己的配置
		boolean allowMsg = lvBoolval == 1;
		// Because && short-circuits, checkDailyLimit runs, and may reset the daily count, only
		// when the switch and hour checks have already passed.
		allowMsg = allowMsg && isCurrentHourAllowed();
		allowMsg = allowMsg && checkDailyLimit(c);
		
		allowMsg = allowMsg && com.alvilin.base.util.SystemUtil.isMobilePhone(c);
		if (!allowMsg) {
			LogUtil.d(TAG, "current not allowed");
			return;
		}
		
		if (update.token instanceof VideoManager.UpdateFlags) {
			VideoManager.UpdateFlags flags = (VideoManager.UpdateFlags) update.token;
			// actionTypes must line up index by index with bookmarks, so their sizes must match.
			if (flags.actionTypes == null || update.bookmarks.size() != flags.actionTypes.size()) {
				throw new IllegalArgumentException("notify type information set incorrectly");
			}
			// Chinese: 1 - 追剧，5 - 猜你喜欢
			int type;
			// When both flags are set, chase drama wins over history.
			if (flags.chaseDramaUpdated) {
				type = 1;
			} else if (flags.historyUpdated) {
				type = 5;
			} else {
				type = 0;
			}
			if (type != 0) {
				LogUtil.v(TAG, 
						"item num:" + update.bookmarks.size());
				final int length = update.bookmarks.size();
				for (int index = 0; index < length; index++) {
					Bookmark bm = update.bookmarks.get(index);
					LogUtil.v(TAG, 
							"item flag:" + flags.actionTypes.get(index) + ".VS." + type);
					// Chinese: 确保所在更新中的下标和hashmap中的下标一样。
					if (flags.actionTypes.get(index).equals(type)) {
						PushMessage message = null;
						switch (type) {
						case 1:
							message = new ChaseDramaPushMessage(c, bm);
							break;
						case 5:
							message = new GuessLikePushMessage(c, bm);
							break;
						default:
							break;
						}
						// Only types 1 and 5 reach this point, so message is never null here.
						if (message.show()) {
							// Chinese: 记录一天内推送消息的次数
							int times = LauncherSettings.getPushMessageRecordTimes(c);
							times += 1;
							PreferenceManager.getDefaultSharedPreferences(c).edit()
									.putInt("push_message_record_times", times).commit();
							LogUtil.d(TAG, "push msg record today add up to " + times);
							// Chinese: 收集、统计各个消息的弹窗状态
							HashMap<String, Object> map = message.toMap();
							if (map != null) {
								LogUtil.d(TAG, "send statistic data map:" + map);
								c.dispatchSessionEvent(map);
							}
						}
						// Stops at the first matching bookmark, so each update shows at most one
						// message whether or not show() succeeded.
						break;
					}
				}
			} else {
				LogUtil.e(TAG, "ERROR: notify flag is incorrect");
			}
		}
	}
}
