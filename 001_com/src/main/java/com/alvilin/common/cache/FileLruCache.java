/*
 * Keeps downloaded or copied content as files in one directory and tracks them in an
 * access-ordered map from file path to expiry time, so the head of the map is the least recently
 * used entry. put and putFromPath write a file named from the key's MD5, record its expiry and
 * size, then trim; get checks expiry and returns the file's text; remove and clear delete both
 * files and entries. Every public operation locks on the instance, so count and totalSize stay in
 * step with the map.
 */
package com.alvilin.common.cache;

import com.alvilin.common.config.AppConstants;
import com.alvilin.base.util.Logger;
import com.alvilin.common.utils.Md5Utils;
import com.alvilin.common.utils.StorageUtils;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.utils.TimeUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache of files named after the MD5 of their keys, with per-entry expiry.
 *
 */
public final class FileLruCache {

    /**
     * Accepts only names with the prefix that buildPath produces, so clear() deletes cache files
     * and leaves any other files in the directory alone.
     */
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {

        public final boolean accept(File dir, String filename) {
            return filename.startsWith("cache2_");
        }
    };
    private final File cacheDir;
    /**
     * Mirrors entries.size(); addEntry and removeEntry refresh it, and trim compares it with
     * maxCount.
     */
    private int count = 0;
    /**
     * Sum in bytes of the tracked files' lengths, measured when each file is added or removed;
     * trim compares it with maxSize.
     */
    private long totalSize = 0;
    /**
     * These initial values are overwritten in the constructor by AppConstants.cacheMaxCount and
     * AppConstants.cacheMaxSize.
     */
    private int maxCount = 30;
    private long maxSize = 10 * 1024 * 1024;
    /**
     * Access-ordered because the third constructor argument is true: putting a new key or calling
     * get moves that path to the end, so iteration starts at the least recently used path, which
     * trim evicts first.
     */
    private final Map<String, Long> entries = Collections
            .synchronizedMap(new LinkedHashMap<String, Long>(32, 0.75f, true));

    private FileLruCache(File dir) {
        cacheDir = dir;
        maxSize = AppConstants.cacheMaxSize;
        maxCount = AppConstants.cacheMaxCount;
    }

    /**
     * Returns null if path is null, is not a writable directory after the mkdir attempt, or has no
     * more available space than AppConstants.cacheMaxSize, so callers must check the result for
     * null.
     */
    public static FileLruCache create(File path) {
        if (path != null) {
            if (!path.exists()) {
                path.mkdir();
            }
            if (path.isDirectory() && path.canWrite()) {
                long totalSize = StorageUtils.getAvailableSize(path);
                if (totalSize > AppConstants.cacheMaxSize) {
                    return new FileLruCache(path);
                }
            }
        }
        return null;
    }

    public final void put(String url, InputStream is, long ttl) {
        synchronized (this) {
            String path = null;
            try {
                path = buildPath(cacheDir, url);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // A key that is already cached is left untouched: the stream is not written and the
            // old expiry is kept.
            if (!contains(path)) {
                File tempFile = new File(path);
                if (StorageUtils.saveStream(is, tempFile)) {
                    // The entry is registered only after saveStream succeeds. For example, a ttl
                    // of 60000 added at time T stores an expiry of T+60000, in
                    // TimeUtils.currentTime() units.
                    addEntry(path, ttl);
                    trim();
                } else {
                    // Deletes any file the failed write left at the target path, so no untracked
                    // file keeps a cache name.
                    StorageUtils.deleteFile(path);
                }
            }
        }
    }

    public final void putFromPath(String url, String srcPath, long ttl) {
        synchronized (this) {
            String path = null;
            try {
                path = buildPath(cacheDir, url);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (!contains(path)) {
                File tempFile = new File(path);
                if (StorageUtils.copyFile(srcPath, tempFile)) {
                    addEntry(path, ttl);
                    trim();
                } else {
                    StorageUtils.deleteFile(path);
                }
            }
        }
    }

    public final String get(String url) {
        synchronized (this) {
            String path = null;
            try {
                path = buildPath(cacheDir, url);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            if (contains(path)) {
                boolean expired = false;
                // entries.get also moves the path to the most recently used end. An entry counts
                // as expired only when its expiry is strictly before now; an expiry equal to now
                // is still valid.
                Long eol = entries.get(path);
                expired = (eol != null && eol < TimeUtils.currentTime());
                if (!expired) {
                    // If reading throws, the entry is kept and the method falls through to return
                    // null.
                    try {
                        String content = StringUtils.readFile(path);
                        // Empty content drops the entry and its file, but the empty content is
                        // still returned to this caller.
                        if (StringUtils.isEmpty(content)) {
                            removeEntry(path);
                        }
                        return content;
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    // remove if expired
                    removeEntry(path);
                }
            }

            return null;
        }
    }

    public final void clear() {
        synchronized (this) {
            // Only prefixed cache files are deleted, and the counters are reset together with the
            // map.
            File[] files = cacheDir.listFiles(cacheFileFilter);
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
            entries.clear();
            totalSize = 0;
            count = 0;
        }
    }

    public final void remove(String url) {
        synchronized (this) {
            String path = null;
            try {
                path = buildPath(cacheDir, url);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if(!StringUtils.isEmpty(path)){
                removeEntry(path);
            }
        }
    }

    /**
     * Checks only the map, not the file on disk; containsKey does not change the access order.
     */
    private boolean contains(String path) {
        boolean ret = false;
        try {
            ret = entries.containsKey(path);
        } catch (Exception e) {
            // do nothing
        }
        return ret;
    }

    private void addEntry(String path, long ttl) {
        // Update file entries
        entries.put(path, TimeUtils.currentTime() + ttl);
        count = entries.size();
        // The length is read after the file has been written; a missing file adds 0.
        totalSize += new File(path).length();
    }

    private void removeEntry(String path) {
        if (!StringUtils.isEmpty(path)) {
            entries.remove(path);
            count = entries.size();
            File file = new File(path);
            long size = 0;
            if (file.exists()) {
                size = file.length();
                file.delete();
            }
            // Only the size of a file that still exists is subtracted, so a missing file leaves
            // totalSize unchanged.
            totalSize -= size;
            Logger.debug("ProgramLruCache", "flushCache - Removed cache file, " + path
            		+ ", " + size);
        }
    }

    private void trim() {
        int i = 0;
        // Evicts from the head of the map while either limit is exceeded, removing at most four
        // entries per call. For example, with maxCount at 30, the 31st put removes one entry. If
        // one large file pushes totalSize well past maxSize, the excess can remain until later
        // puts trim again.
        while (i < 4 && (count > maxCount || totalSize > maxSize)) {
            removeEntry(entries.entrySet().iterator().next().getKey());
            i++;
        }
    }

    private static String buildPath(File dir, String url) throws Exception {
        if (url == null) {
            throw new Exception("invalid parameters");
        }
        String md5 = Md5Utils.md5(url);
        if (md5 == null) {
            throw new Exception("parse md5 failed");
        }
        // The name carries the prefix that cacheFileFilter accepts, and equal keys always map to
        // the same path.
        return dir.getAbsolutePath() + File.separator + "cache2_" + md5;
    }
}
