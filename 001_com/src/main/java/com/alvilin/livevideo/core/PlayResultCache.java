/*
 * Keeps recently loaded ProgramInfo objects by key in a process-wide cache. Expiry is checked on
 * read and a size limit is applied on write. The map is static, while the key queue belongs to the
 * getInstance instance.
 */
package com.alvilin.livevideo.core;

import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.util.SystemUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 缓存节目信息，超时或条目过多时移除旧的缓存
 */
public final class PlayResultCache {
    private static PlayResultCache sInstance = null;

    public synchronized static PlayResultCache getInstance() {
        if (null == sInstance) {
            sInstance = new PlayResultCache();
        }
        return sInstance;
    }

    /**
     * The cache structure that holds our memories.
     */
    private static Map<String, CacheEntry> mCache = new HashMap<String, CacheEntry>();

    private Queue<String> mLinkedList = new LinkedList<String>();

    final class CacheEntry {
        public long mTime;
        public ProgramInfo mInfo;
    }

    private PlayResultCache() {
    }

    public static ProgramInfo getCached(String key) {
        CacheEntry entry = mCache.get(key);
        if (entry == null) {
            return null;
        } else {
            long currentTime = SystemUtil.currentTimeMillis();
            long lastTime = entry.mTime;
            // 1000*60*60*60 is 216,000,000 ms, so an entry is served for up to 60 hours.
            if (currentTime - lastTime < 1000L * 60L * 60L * 60L) {
                return entry.mInfo;
            } else {
                // Only the map entry is removed; its key stays in the queue until polled.
                mCache.remove(key);
                return null;
            }
        }
    }

    public final void put(String key, ProgramInfo item) {
        // Putting an existing key again moves it to the tail of the queue.
        if (mCache.containsKey(key)) {
            mLinkedList.remove(key);
        }
        sortList(item);
        CacheEntry entry = new CacheEntry();
        entry.mTime = SystemUtil.currentTimeMillis();
        entry.mInfo = item;
        mCache.put(key, entry);
        mLinkedList.offer(key);
        // Example: after A, B and C, putting D evicts A and B and leaves C and D, so at most three
        // entries remain.
        if (mLinkedList.size() >= 4) {
            for (int i = 0; i < 2; i++) {
                key = mLinkedList.poll();
                mCache.remove(key);
            }
        }
    }

    /**
     * 对选集信息进行排序，非正序时再倒转
     */
    public static void sortList(ProgramInfo item) {
        if (item == null || item.episodes == null || item.episodes.isEmpty()) {
            return;
        } else {
            Collections.sort(item.episodes);
            // Episodes are sorted in natural order, then reversed when the item is not ascending.
            if (item.isAscending()) {
                return;
            } else {
                Collections.reverse(item.episodes);
            }
        }
    }
}
