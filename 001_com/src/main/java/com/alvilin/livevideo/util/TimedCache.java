/*
 * Process-wide cache of Video objects: put sorts the episodes, timestamps the entry and queues its
 * key, and get returns the entry only while it is younger than ALIVE_MILLIS. Once four keys are
 * queued, the two oldest are evicted.
 */
package com.alvilin.livevideo.util;

import app.time.TimeService;

import com.alvilin.common.api.impl.types.Video;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class TimedCache {
	/**
	 * 3600 * 60 * 1000 = 216,000,000 ms, which is 60 hours.
	 */
	private static final int ALIVE_MILLIS = 3600 * 60 * 1000;
	private static final int CAPACITY_HARD_LIMIT = 4;
	private static TimedCache instance;
	private static Map<String, Entry> entries = new HashMap<String, Entry>();
	private Queue<String> keys = new LinkedList<String>();

	private TimedCache() {
	}

	public synchronized static TimedCache getInstance() {
		if (instance == null) {
			instance = new TimedCache();
		}
		return instance;
	}

	public Video get(String key) {
		Entry e = entries.get(key);
		if (null == e) {
			return null;
		}
		final long now = TimeService.getTime();
		long ts = e.timestamp;
		if (now - ts < ALIVE_MILLIS) {
			return e.value;
		} else {
			entries.remove(key);
			return null;
		}
	}

	public void put(String key, Video video) {
		// Putting an existing key again moves it to the back of the eviction queue.
		if (entries.containsKey(key)) {
			keys.remove(key);
		}
		// 存储之前对Video的list进行排序
		sortItems(video);
		Entry e = new Entry();
		e.timestamp = TimeService.getTime();
		e.value = video;
		entries.put(key, e);
		keys.offer(key);
		// Example: the fourth distinct key brings the queue size to 4, so keys one and two are
		// polled and removed, leaving two.
		if (keys.size() >= CAPACITY_HARD_LIMIT) {
			for (int i = 0; i < CAPACITY_HARD_LIMIT / 2; i++) {
				String k = keys.poll();
				entries.remove(k);
			}
		}
	}

	/**
	 * 对剧集排序，未完结时倒序
	 */
	public static void sortItems(Video video) {
		if (video == null || video.episodes == null || video.episodes.isEmpty()) {
		} else {
			// Episodes are sorted by natural order first; unfinished videos are then reversed into
			// descending order.
			Collections.sort(video.episodes);
			if (!video.isFinished()) {
				Collections.reverse(video.episodes);
			}
		}
	}
	
	class Entry{
		public long timestamp;
		public Video value;
	}
}
