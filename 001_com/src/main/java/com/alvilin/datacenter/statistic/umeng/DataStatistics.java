/*
 * Wraps Umeng's MobclickAgent so the app can report analytics events, logging each one and
 * uploading it while UPLOAD_UMENG is true. Play counts take a content-type number and resolve it
 * through ContentTypeManager to a category name. That name is then looked up in lazily built maps
 * keyed by the localized navigation labels for TV, movie, variety and cartoon. A sub-tag stored by
 * recordTag is kept in shared static state and attached to the per-category event, so recordTag
 * must run before playTimesStatistics for that event to be sent. Events passed without values are
 * rewritten into a launcher-click event when their key has a string resource.
 */
package com.alvilin.datacenter.statistic.umeng;

import android.content.Context;
import android.util.Log;

import com.alvilin.common.api.impl.types.ContentType;
import com.alvilin.common.cache.ContentTypeManager;
import com.alvilin.livevideo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DataStatistics {

	private static final String TAG = "DataStatistics";
	
	/**
	 * Compile-time switch: while false, events are only logged and nothing reaches MobclickAgent.
	 */
	private static final boolean UPLOAD_UMENG = true;
	
	/**
	 * Last sub-tag given to recordTag, shared by all callers; tagPlayTimes sends nothing while it
	 * is null.
	 */
	private static String sLastTag = null;
	
	/**
	 * Both maps are keyed by localized navigation labels, so a lookup matches only when a content
	 * type's name equals the label text exactly; each is built once on first use and then reused.
	 */
	private static HashMap<String, String> sCategoryMap = null;
	private static HashMap<String, String> sDurationMap = null;
	
	// navigate items event
	public static final String EVENT_TV = "event_tv";
	public static final String EVENT_MOVIE = "event_movie";
	public static final String EVENT_VARIETY = "event_variety";
	public static final String EVENT_CARTOON = "event_cartoon";

	public static final String EVENT_LIVE_TV = "event_live_tv";
	public static final String EVENT_SEARCH = "event_search";
	public static final String EVENT_BIND_ACCOUNT = "event_bind_account";
	public static final String EVENT_HISTORY = "event_history";
	public static final String EVENT_CONTACT_US = "event_contact_us";
	public static final String EVENT_RECOMMEND = "event_recommend";
	
	/**
	 * Maps event keys to the string resource sent as the launcher-click value; only these five
	 * keys produce an upload when passed with null values.
	 */
	private static final HashMap<String, Integer> RES_ID_MAP = new HashMap<String, Integer>();
	
	// event duration
	public static final String EVENT_TV_DURATION = "event_tv_duration";
	public static final String EVENT_MOVIE_DURATION = "event_movie_duration";
	public static final String EVENT_VARIETY_DURATION = "event_variety_duration";
	public static final String EVENT_CARTOON_DURATION = "event_cartoon_duration";
	
	// default channel play time
	public static final String EVENT_DEFAULT_CHANNEL_PLAY_TIMES = "event_default_channel_play_times";
	public static final String EVENT_DEFAULT_CHANNEL_CATEGORY = "event_default_channel_category";
	
	// other event
	public static final String CATEGORY_PLAY_TIMES = "category_play_times";
	public static final String LAUNCHER_CLICK_EVENT = "launcher_click_event";
	public static final String SOHU_LAUNCHER_CLICK_EVENT = "sohu_launcher_click_event";
	public static final String SUBJECT_CLICK_EVENT = "event_subject";
	
	static {
		RES_ID_MAP.put(EVENT_LIVE_TV, R.string.navigate_livetv);
		RES_ID_MAP.put(EVENT_SEARCH, R.string.navigate_search);
		RES_ID_MAP.put(EVENT_HISTORY, R.string.navigate_history);
		RES_ID_MAP.put(EVENT_CONTACT_US, R.string.navigate_contact_us);
		RES_ID_MAP.put(EVENT_BIND_ACCOUNT, R.string.bind_account);
	}
	
	/**
	 * Null keys are dropped. A null values map is allowed: _onEvent then turns the call into a
	 * launcher-click event, or sends nothing if the key is not in RES_ID_MAP.
	 */
	public static final void onEvent(Context context, String key,
			HashMap<String, String> values) {
		if (key != null) {
			Log.d(TAG, "event: "+key+" triggered");
			if (UPLOAD_UMENG) _onEvent(context, key, values);
		}
	}
	
	/** One play of a weishi video, counted under its tab's tag. */
	public static final void weishiPlayTimes(Context context, String tag) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("tag", tag);
		onEvent(context, "weishi_play_times", values);
	}

	/**
	 * Starts a Umeng duration event; each call needs a matching onEventEnd with the same key, as
	 * the bind-account screen does in onResume and onPause.
	 */
	public static final void onEventBegin(Context context, String event) {
		if (event != null) {
			Log.d(TAG, "event begin "+event);
			if (UPLOAD_UMENG) MobclickAgent.onEventBegin(context, event);
		}
	}
	
	public static final void onEventEnd(Context context, String event) {
		if (event != null) {
			Log.d(TAG, "event end "+event);
			if (UPLOAD_UMENG) MobclickAgent.onEventEnd(context, event);
		}
	}
	
	/**
	 * The second null check inside the lock on TAG stops a thread that waited on the lock from
	 * building the map again. The labels come from the context of the first call, and later calls
	 * reuse those labels.
	 */
	public static final HashMap<String, String> getDurationMap(Context context) {
		if (sDurationMap == null) {
			synchronized (TAG) {
				if (sDurationMap == null) {
					sDurationMap = new HashMap<String, String>(4);
					sDurationMap.put(context.getResources().getString(
							R.string.navigate_tv), EVENT_TV_DURATION);
					sDurationMap.put(context.getResources().getString(
							R.string.navigate_movie), EVENT_MOVIE_DURATION);
					sDurationMap.put(context.getResources().getString(
							R.string.navigate_variety), EVENT_VARIETY_DURATION); 
					sDurationMap.put(context.getResources().getString(
							R.string.navigate_cartoon), EVENT_CARTOON_DURATION);
				}
			}
		}
		return sDurationMap;
	}
	
	/**
	 * Same lazy build as getDurationMap, but each label maps to its navigate-item event instead of
	 * its duration event.
	 */
	public static final HashMap<String, String> getCategoryMap(Context context) {
		if (sCategoryMap == null) {
			synchronized (TAG) {
				if (sCategoryMap == null) {
					sCategoryMap = new HashMap<String, String>(4);
					sCategoryMap.put(context.getResources().getString(
							R.string.navigate_tv), EVENT_TV);
					sCategoryMap.put(context.getResources().getString(
							R.string.navigate_movie), EVENT_MOVIE);
					sCategoryMap.put(context.getResources().getString(
							R.string.navigate_variety), EVENT_VARIETY); 
					sCategoryMap.put(context.getResources().getString(
							R.string.navigate_cartoon), EVENT_CARTOON);
				}
			}
		}
		return sCategoryMap;
	}
	
	/**
	 * Sends up to two events for one play: the category count, then the category event carrying
	 * the last recorded tag. Example: if num resolves to the TV label and recordTag("hot") ran
	 * earlier, the second event is event_tv with the value event_tv -> hot.
	 */
	public static final void playTimesStatistics(Context context, int num) {
		categoryPlayTimes(context, num);
        tagPlayTimes(context, num);
	}
	
	public static final void recordTag(String tag) {
		sLastTag = tag;
	}
	
	/**
	 * Null when num has no content type, or when its name is not one of the four labelled
	 * categories.
	 */
	public static final String getEventByCategory(Context context, int num) {
		return getCategoryMap(context).get(getCategoryByNum(context, num)); 
	}
	
	public static final String getDurationEventByCategory(Context context, int num) {
		return getDurationMap(context).get(getCategoryByNum(context, num));
	}
	
	/**
	 * Returns type.name, or null when the type or its name is missing; callers treat null as an
	 * unknown category and send nothing.
	 */
	public static final String getCategoryByNum(Context context, int num) {
		ContentType type = ContentTypeManager.getInstance().getContentType(context, num);
		return (type != null && type.name != null) ? type.name : null;
	}
	
	public static final void defaultChannelPlayTimes(Context context, String time) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(EVENT_DEFAULT_CHANNEL_PLAY_TIMES, time);
		DataStatistics.onEvent(context, EVENT_DEFAULT_CHANNEL_PLAY_TIMES,
				values);
	}
	
	public static final void defaultChannelCategory(Context context, String category) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(EVENT_DEFAULT_CHANNEL_CATEGORY, category);
		DataStatistics.onEvent(context, EVENT_DEFAULT_CHANNEL_CATEGORY,
				values);
	}
	
	/**
	 * Unlike tagPlayTimes, this sends any resolved category name, even one outside the four mapped
	 * labels.
	 */
	private static final void categoryPlayTimes(Context context, int num) {
		String category = getCategoryByNum(context, num);
		if (category != null) {
        	Log.d(TAG, "play times event: category "+num+" "+category);
        	HashMap<String, String> values = new HashMap<String, String>();
        	values.put(CATEGORY_PLAY_TIMES, category);
        	onEvent(context, CATEGORY_PLAY_TIMES, values);
        }
	}
	
	/**
	 * The event name is also used as the key of its single value, so each category's tags are
	 * grouped under its own event.
	 */
	private static final void tagPlayTimes(Context context, int num) {
		if (sLastTag != null) {
			String event = getEventByCategory(context, num);
        	if (event != null) {
        		Log.d(TAG, "play times event: tag "+event+" sub tag "+sLastTag);
        		HashMap<String, String> values = new HashMap<String, String>();
        		values.put(event, sLastTag);
            	onEvent(context, event, values);
        	}
		}
	}
	
	/**
	 * A values map is forwarded unchanged. Without values, only keys in RES_ID_MAP are sent,
	 * always under LAUNCHER_CLICK_EVENT with the label as value; e.g. onEvent(ctx, EVENT_SEARCH,
	 * null) uploads launcher_click_event with launcher_click_event -> the navigate_search text.
	 */
	private static final void _onEvent(Context context, String key,
			HashMap<String, String> values) {
		if (values == null) {
			final Integer name = RES_ID_MAP.get(key);
			if (name != null) {
				HashMap<String, String> value = new HashMap<String, String>();
				value.put(LAUNCHER_CLICK_EVENT,
						context.getResources().getString(name));
				MobclickAgent.onEvent(context, LAUNCHER_CLICK_EVENT, value);
			}
		} else {
			MobclickAgent.onEvent(context, key, values);
		}
	}
}
