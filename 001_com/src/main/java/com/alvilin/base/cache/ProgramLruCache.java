/*
 * Caches text or stream bodies on disk, one file per URL, named with a fixed prefix plus the MD5
 * of HttpUtil.getNoHostUrl(url). An access-ordered map links each file path to an absolute expiry
 * time. Item and byte counters are kept next to the map, and after each new entry flushCache
 * evicts from the least recently used end. Files already in the folder are not entered into the
 * map when the cache opens, so they are not served until put again. The public read, write and
 * remove methods lock on the instance.
 */
package com.alvilin.base.cache;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProgramLruCache {
	
	private static final String TAG = "ProgramLruCache";
	private static final String CACHE_FILENAME_PREFIX = "cache2_";
	private static final int INITIAL_CAPACITY = 32;
	private static final float LOAD_FACTOR = 0.75f;
	/**
	 * Caps the evictions per flush, so a cache far over its limits shrinks over several puts. For
	 * example, with a limit of 100 and 106 entries, one flush leaves 102.
	 */
	private static final int MAX_REMOVALS = 4;
	private final File mCacheDir;
	private int mCacheSize = 0;
	private long mCacheByteSize = 0;
	private int mMaxCacheItemSize = 100;
	private long mMaxCacheByteSize = 15 * 1024 * 1024;
	/**
	 * With access order, the get inside isExpired moves an entry to the tail, so the first entry
	 * is the least recently read or written. The values are expiry times in milliseconds, not
	 * ages.
	 */
	private final Map<String, Long> mLinkedHashMap = 
											Collections.synchronizedMap(new LinkedHashMap<String, Long>(
									                INITIAL_CAPACITY, LOAD_FACTOR, true));
	
	private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(CACHE_FILENAME_PREFIX);
		}
	};
	
	private ProgramLruCache(File cacheDir) {
		mCacheDir = cacheDir;
		mMaxCacheByteSize = OnlineParamsLoader.getLong("max_api_cache_byte_size", mMaxCacheByteSize);
		mMaxCacheItemSize = OnlineParamsLoader.getInt("max_api_cache_item_size", mMaxCacheItemSize);
	}
	
	/**
	 * The returned full path is the map key. An empty URL or a failed hash throws, and every
	 * caller turns that into a miss or a no-op.
	 */
	private static String createFilePath(File cacheDir, String imageUrl)
			throws Exception {
		if (StringUtil.isEmpty(imageUrl)) {
			throw new Exception("invalid parameters");
		}
		String md5Str = Md5Util.getMD5ofStr(HttpUtil
				.getNoHostUrl(imageUrl));
		if(md5Str == null) {
			throw new Exception("parse md5 failed");
		}
		String path = cacheDir.getAbsolutePath() + File.separator
				+ CACHE_FILENAME_PREFIX + md5Str;
		return path;
	}
	
	/**
	 * Removes the map entry and the file and subtracts the real file size from the byte total. The
	 * total is forced to 0 once no entries remain, so it cannot drift.
	 */
	private void deleteCache(String uid) {
		if(StringUtil.isEmpty(uid)) {
			return;
		}
		long cacheByteSize = 0;
		mLinkedHashMap.remove(uid);
		mCacheSize = mLinkedHashMap.size();
		File file = new File(uid);
		if (file.exists()) {
			cacheByteSize = file.length();
			file.delete();
		}
		mCacheByteSize -= cacheByteSize;
		if (mCacheSize == 0) {
			mCacheByteSize = 0;
		}
		LogUtil.t(TAG, "flushCache - Removed cache file, " + uid + ", " + cacheByteSize);
	}

	private void flushCache() {	
		int removals = 0;
		while ((removals < MAX_REMOVALS)
				&& ((mCacheSize > mMaxCacheItemSize) || (mCacheByteSize > mMaxCacheByteSize))) {
			Map.Entry<String, Long> eldestEntry = mLinkedHashMap.entrySet()
					.iterator().next();
			deleteCache(eldestEntry.getKey());
			removals++;
		}

	}
	
	private boolean isExpired(String uid) {
		Long maxAge = mLinkedHashMap.get(uid);
		// An unknown key has no expiry and counts as not expired; the current time comes from
		// AlvilinSettingProxy.
		if(maxAge != null && maxAge < AlvilinSettingProxy.getInstance().currentTimeMillis()) {
			return true;
		}
		return false;
	}
	
	public static ProgramLruCache openCache(File cachePath) {
		if (cachePath != null) {
			if (!cachePath.exists()) {
				cachePath.mkdir();
			}
			// Returns null unless the folder is a writable directory with more usable space than
			// the configured max_api_cache_byte_size.
			if (cachePath.isDirectory()
					&& cachePath.canWrite()
					&& FileUtil.getUsableSpace(cachePath) >
								OnlineParamsLoader.getInt("max_api_cache_byte_size")) {
				return new ProgramLruCache(cachePath);
			}
		}
		return null;
	}
	
	public void clearCache() {
		synchronized (this) {
			File[] cachedFiles = mCacheDir.listFiles(cacheFileFilter);
			// null once the folder itself is gone: nothing is left to delete
			int numFiles = cachedFiles == null ? 0 : cachedFiles.length;
			for (int i = 0; i < numFiles; i++) {
				cachedFiles[i].delete();
			}
			mLinkedHashMap.clear();
			mCacheByteSize = 0;
			mCacheSize = 0;
		}
	}
	
	public boolean containsKey(String uid) {
		try {
			// Any exception from the map lookup is reported as a miss.
			return mLinkedHashMap.containsKey(uid);
		} catch (Exception e) {
		}
		return false;
	}

	public String get(String url) {
		synchronized (this) {
			String uid;
			try {
				uid = createFilePath(mCacheDir, url);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			String data = null;
			if (containsKey(uid)) {
				// An expired entry is deleted and null is returned. An empty read is also deleted
				// but still returned, and a read error gives null.
				if(!isExpired(uid)) {
					try {
						data = StringUtil.getStringFromFile(uid);
						if(StringUtil.isEmpty(data)) {
							deleteCache(uid);
						}
					} catch (Exception e) {
						data = null;
					}
				} else {
					deleteCache(uid);
				}
			}
			return data;
		}
	}

	public void put(String url, InputStream data, long maxAge) {
		synchronized (this) {
			String uid;
			try {
				uid = createFilePath(mCacheDir, url);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// An existing key is left untouched, so a second put for the same URL neither
			// refreshes the content nor the expiry.
			if (!containsKey(uid)) {
				if(FileUtil.inputStreamToFile(data, new File(uid))) {
					put(uid, maxAge);
					flushCache();
				} else {
					// A failed write deletes whatever partial file it left, and the map is not
					// updated.
					FileUtil.deleteFile(uid);
				}
			}
		}
	}
	
	public void removeCache(String url) {
		synchronized (this) {
			String uid;
			try {
				uid = createFilePath(mCacheDir, url);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if(!StringUtil.isEmpty(uid)) {
				deleteCache(uid);
			}
		}
	}
	
	public void put(String url, String data, long maxAge) {
		synchronized (this) {
			String uid;
			try {
				uid = createFilePath(mCacheDir, url);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (!containsKey(uid)) {
				if(FileUtil.writeStringToFile(data, new File(uid))) {
					put(uid, maxAge);
					flushCache();
				} else {
					FileUtil.deleteFile(uid);
				}
			}
		}
	}
	
	private void put(String uid, long maxAge) {
		// maxAge is relative: a maxAge of 60000 written at time T expires at T + 60000. A value
		// near Long.MAX_VALUE overflows to a negative time and is treated as expired at once.
		mLinkedHashMap.put(uid, maxAge + AlvilinSettingProxy.getInstance().currentTimeMillis());
		mCacheSize = mLinkedHashMap.size();
		// The byte total grows by the file's actual length on disk after writing.
		mCacheByteSize += new File(uid).length();
	}
}
