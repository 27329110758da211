/*
 * Keeps pending cloud-sync entries as JSON strings in one SharedPreferences file and a cleared
 * flag for each cache type in a second file. Normal entries are written by putCache, which stores
 * at most one operation for each type and item. addDiscardItem removes every entry for an item and
 * writes a discard entry in item-first key form. getUploadItems and removeItem use
 * matchesOperation, so both of them see both key forms. Each change is written with commit(),
 * which blocks until the file has been written.
 */
package com.alvilin.datacenter.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alvilin.base.util.Logger;
import com.alvilin.base.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entries are keyed cacheType_itemId_operation, and discards are keyed itemId_cacheType_discard.
 * Lookups match the type, item and operation parts of a key, not any substring of it.
 */
public final class CloudStore {
	
	private SharedPreferences cachePrefs;
	private SharedPreferences indexPrefs;
	
	private static CloudStore instance;
	public static final ArrayList<String> cacheTypes = new ArrayList<String>();
	public static final ArrayList<String> operations = new ArrayList<String>();
	
	static {
		cacheTypes.add("video_chase_drama");
		cacheTypes.add("video_favorite");
		cacheTypes.add("video_history");
		cacheTypes.add("tv_favorite");
		cacheTypes.add("tv_decode");
		cacheTypes.add("tv_common_use");
		cacheTypes.add("active");
		
		operations.add("add");
		operations.add("discard");
	}

	private CloudStore(Context context) {
		// Entries and cleared flags live in separate files, so removing entries never touches the
		// flags.
		cachePrefs = context.getSharedPreferences("local_cache_pref", Context.MODE_PRIVATE);
		indexPrefs = context.getSharedPreferences("local_cache_index_pref", Context.MODE_PRIVATE);
	}

	public final static CloudStore getInstance(Context context) {
		if (instance == null) {
			// Holds the application context so that the singleton does not keep a shorter-lived
			// context alive.
			instance = new CloudStore(context.getApplicationContext());
		}
		return instance;
	}

	private static boolean matchesOperation(String cacheKey, String cacheType, String operation) {
		// "video_favorite_12_add" matches type video_favorite and operation add through the first
		// clause, and "12_video_favorite_discard" matches discard through the second.
		return (cacheKey.startsWith(cacheType + "_") && cacheKey.endsWith("_" + operation))
				|| cacheKey.endsWith("_" + cacheType + "_" + operation);
	}
	
	/**
	 * 获得uploadItems数据
	 * @param operation add/discard add--增加 discard--放弃
	 * @param cacheType video_chase_drama/video_favorite/video_history/tv_favorite/tv_decode/tv_common_use 
	 * @return 匹配的缓存数据，缓存为空时返回null
	 */
	public final JSONArray getUploadItems(String cacheType,String operation) {
		JSONArray uploadItems = null;
		String key = cacheType + "_" + operation;
		Logger.d("CloudStore", "getUploadItemCacheData key -- " + key);
		Map<String, ?> cacheDatas = cachePrefs.getAll();
		// Returns null when the file has no entries at all, and an empty array when entries exist
		// but none of them match.
		if (cacheDatas != null && !cacheDatas.isEmpty()) {
			uploadItems = new JSONArray();
			Set<String> keys = cacheDatas.keySet();
			for (String cacheKey : keys) {
				if (matchesOperation(cacheKey, cacheType, operation)) {
					try {
						// Values are expected to be strings; one that does not parse as JSON is
						// left out of the result.
						JSONObject itemObject = new JSONObject((String)cacheDatas.get(cacheKey));
						uploadItems.put(itemObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Logger.d("CloudStore", "contains key -- " + key);
				}
			}
		}
		return uploadItems;
	}
	
	public final void addDiscardItem(String cacheType,HashMap<String, String> addfailed) {
		Map<String, ?> cacheValues = cachePrefs.getAll();
		Set<String> keys = cacheValues.keySet();
		Set<String> keySet = addfailed.keySet();
		for (String itemKey : keySet) {
			if (cacheValues != null && !cacheValues.isEmpty()) {
				for (String cacheKey : keys) {
					// For item key "42", this removes "tv_favorite_42_add" and
					// "42_video_history_discard", whatever their type.
					if (cacheKey.startsWith(itemKey + "_") || cacheKey.contains("_" + itemKey + "_")) {
						cachePrefs.edit().remove(cacheKey).commit();
					}
				}
			}
			String itemValue = addfailed.get(itemKey);
			Logger.d("CloudStore", "put " + itemValue + " to cache");
			// The item comes first here, so putCache's type_item_ prefix check does not remove
			// this entry.
			cachePrefs.edit().putString(itemKey + "_" + cacheType + "_discard",itemValue).commit();
		}
	}
	
	/**
	 * 缓存数据，每种cacheType+itemId缓存一个数据。如果原来已有则替换
	 * @param cacheType
	 * @param itemId
	 * @param operation
	 * @param content
	 * @return 是否写入成功
	 */
	public final boolean putCache(String cacheType,String itemId,String operation,String content) {
		// check params valid
		if (StringUtils.isEmpty(cacheType) || StringUtils.isEmpty(itemId) || StringUtils.isEmpty(operation) 
				|| StringUtils.isEmpty(content)) {
			Log.e("CloudStore", "params not valid!!");
			return false;
		}
		Logger.d("CloudStore", "put cache --- " + content);
		// check before put 缓存中不能存在相同数据，如果存在，替换
		Map<String, ?> cacheValues = cachePrefs.getAll();
		if (cacheValues != null && !cacheValues.isEmpty()) {
			Set<String> keys = cacheValues.keySet();
			for (String cacheKey : keys) {
				// For item "7", the trailing underscore matches "tv_favorite_7_add" but not
				// "tv_favorite_70_add".
				if (cacheKey.startsWith(cacheType+"_"+itemId+"_")) {
					cachePrefs.edit().remove(cacheKey).commit();
				}
			}
		}
		
		//put
		boolean putSuccess = cachePrefs.edit().putString(cacheType+"_"+itemId+"_"+operation, 
				content).commit();
		return putSuccess;
	}
	
	public final void removeItems(String cacheType) {
		if (StringUtils.isEmpty(cacheType)) {
			return;
		}
		Map<String, ?> cacheValues = cachePrefs.getAll();
		if (cacheValues != null && !cacheValues.isEmpty()) {
			Set<String> keys = cacheValues.keySet();
			for (String cacheKey : keys) {
				// Any key that contains the type name anywhere is removed, including item-first
				// discard keys.
				if (cacheKey.contains(cacheType)) {
					cachePrefs.edit().remove(cacheKey).commit();
				}
			}
		}
	}
	
	/**
	 * 从缓存列表中移除匹配的缓存数据
	 */
	public final void removeItem(String cacheType,String operation) {
		String key = cacheType + "_" + operation;
		//remove
		Map<String, ?> cacheValues = cachePrefs.getAll();
		if (cacheValues != null && !cacheValues.isEmpty()) {
			Set<String> keys = cacheValues.keySet();
			for (String cacheKey : keys) {
				// Uses the same match as getUploadItems, so it deletes exactly the entries that
				// call would return.
				if (matchesOperation(cacheKey, cacheType, operation)) {
					cachePrefs.edit().remove(cacheKey).commit();
				}
			}
		}
	}

	/**
	 * 判断本地缓存是否被清除过
	 * @return 是否被清除过
	 */
	public final boolean isCleared(String cacheType) {
		// Defaults to false for a type whose flag has never been set.
		return indexPrefs.getBoolean(cacheType+"_clear", false);
	}
	
	/**
	 * 标记本地缓存被清除过
	 * @return 是否写入成功
	 */
	public final boolean setCleared(String cacheType,boolean isCleard) {
		return indexPrefs.edit().putBoolean(cacheType+"_clear", isCleard).commit();
	}
}
