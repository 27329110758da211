/*
 * Keeps a small, time-limited cache of VideoInfo programs keyed by string, and sorts each
 * program's episodes before storing it. Entries live in a static map, and their insertion order
 * lives in a queue on the singleton. put trims the oldest keys, and get drops an entry on read
 * once it has aged past the limit measured in server time.
 */
package com.alvilin.livevideo.focus;

import com.alvilin.common.TimeService;
import com.alvilin.common.api.impl.types.VideoInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * @description: 节目列表缓存，缓存数量达到上限时清除最早放入的节目列表。
 */
public final class ProgramCache {
	
	private static ProgramCache instance;

	/**
	 * 缓存的列表数据。value:entry
	 */
	private static Map<String, CacheEntry> cache = new HashMap<String, CacheEntry>();
	
	/**
	 * 按放入顺序维护缓存的key
	 */
	private Queue<String> keys = new LinkedList<String>();
	
	/**
	 * 缓存中允许存放的最多列表数据;
	 */
	private static final int MAX_COUNT = 4;
	
	/**
	 * 清除较早期的n个缓存;
	 */
	private static final int REDUCE_TO_COUNT = 2;
	
	private ProgramCache() {
		
	}

	/**
	 * 获取节目缓存的实例。
	 */
	public synchronized static ProgramCache getInstance() {
		if (instance == null) {
			instance = new ProgramCache();
		}
		return instance;
	}

	/**
	 * 查询缓存数据。
	 * 
	 * @param key
	 *            key。
	 * @return 如果存在有效数据，则返回，否则，返回null。
	 */
	public static VideoInfo get(String key) {
		
		CacheEntry entry = cache.get(key);
		if(entry == null) {
			return null;
		}
		
		// 缓存数据有效时间：60小时，单位： ms
		final boolean isValid = TimeService.getServerTime() - entry.timestamp < 216000000;
		if (isValid) {
			return entry.program;
		} else {
			cache.remove(key);
			return null;
		}
	}
	
	public final void put(String key, VideoInfo program) {
		
		if(cache.containsKey(key)) { // 避免重复
			keys.remove(key);
		}
		
		sortPrograms(program); // 排序
		
		CacheEntry entry = new CacheEntry();
		entry.timestamp = TimeService.getServerTime();
		entry.program = program;
		cache.put(key, entry);
		
		keys.offer(key);
		
		// 超出限制,将距当前时间最长的节目列表清除
		if (keys.size() >= MAX_COUNT) {
			for(int i = 0; i < REDUCE_TO_COUNT; i ++) {
				// 获取缓存Key
				String k = keys.poll();
				cache.remove(k);
			}
		}
	}
	
	public static void sortPrograms(VideoInfo videoInfo) {

		if (videoInfo == null || videoInfo.episodes == null
				|| videoInfo.episodes.isEmpty()) {
			return;
		}
		Collections.sort(videoInfo.episodes);
		// Episodes are sorted by their natural order first, then reversed when the program is not
		// ascending.
		if (!videoInfo.isAscending()) {
			Collections.reverse(videoInfo.episodes);
		}
	}
	
	final class CacheEntry {
		/**
		 * 数据放入缓存的时间，单位： ms
		 */
		public long timestamp;
		public VideoInfo program;
	}
}
