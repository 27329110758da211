/*
 * Keeps one lazily opened ProgramLruCache behind static calls keyed by string. Either put opens
 * the cache in the default cache-data directory when none is open. initCache empties whatever the
 * newly opened cache already holds, so entries never survive a reopen.
 */
package com.alvilin.base.cache;

import com.alvilin.base.util.FileUtil;

import java.io.File;
import java.io.InputStream;

public class ProgramFetcher {
    public static final long    DEFAULT_EXPIRE  = 0;
    private static ProgramLruCache sProgramLruCache;

    public static void initCache(File cacheDirs) {
        if (sProgramLruCache == null) {
            sProgramLruCache = ProgramLruCache.openCache(cacheDirs);
            if (sProgramLruCache != null) {
            	sProgramLruCache.clearCache();
            }
        }
    }

    /**
     * Clears the entries and drops the instance, so the next put reopens and empties a fresh
     * cache.
     */
    public static void clearCache() {
        if (sProgramLruCache != null) {
            sProgramLruCache.clearCache();
            sProgramLruCache = null;
        }
    }

    public static void removeCache(String key) {
        if (sProgramLruCache != null) {
            sProgramLruCache.removeCache(key);
        }
    }

    public static void put(String key, InputStream inputStream, long expire) {
        if (sProgramLruCache == null) {
            initCache(FileUtil.getDefaultCacheDataDir());
        }
        if (sProgramLruCache != null) {
            sProgramLruCache.put(key, inputStream, expire);
        }
    }

    public static void put(String key, String data, long expire) {
        if (sProgramLruCache == null) {
            initCache(FileUtil.getDefaultCacheDataDir());
        }

        if (sProgramLruCache != null) {
            sProgramLruCache.put(key, data, expire);
        }
    }

    /**
     * Does not open the cache, so before any put or initCache, and after clearCache, it returns
     * null.
     */
    public static String get(String key) {
        String result = null;
        if (sProgramLruCache != null) {
            result = sProgramLruCache.get(key);
        }
        return result;
    }
}
