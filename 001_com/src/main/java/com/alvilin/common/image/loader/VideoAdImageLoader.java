/*
 * Lazily builds one shared image loader on top of d_2, using double-checked locking on the class
 * and the application context from ApplicationInfo. init assembles display options and a disk
 * cache, then hands the combined configuration to the superclass. The cache directory falls back
 * from external files storage, to internal files storage, to the directory returned by e.a. A
 * second directory named images is placed under e.a(context, false) and passed alongside it.
 * removeMemoryImage recycles a bitmap whose memory cache key contains the given uri.
 */
package com.alvilin.common.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.a.a.a.a.a.a.b;
import com.a.a.a.a.a_2;
import com.a.a.a.a.b.c;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.e;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.R;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class VideoAdImageLoader extends d_2 {
    private static final String IMAGE_CACHE_DIR = "images";
    private static final int MAX_DISK_CACHE_FILE_COUNT = 50;
    private static final int MAX_DISK_CACHE_SIZE_IN_MB = 20;
    private static final int MAX_MEMORY_CACHE_PERCENTAGE = 10;
    /**
     * volatile makes the unsynchronized first check in getInstance see a fully published instance.
     */
    private static volatile VideoAdImageLoader sInstance = null;

    public static VideoAdImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (VideoAdImageLoader.class) {
                if (sInstance == null) {
                    // The loader is initialized in a local and only then assigned, so other
                    // threads never observe an instance before init has run.
                    VideoAdImageLoader instance = new VideoAdImageLoader();
                    instance.init(ApplicationInfo.sContext);
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        c_2 options = new c_2.a().a(R.drawable.metro_page_background).a().b().d();
        // The literal 20971520 is 20 × 1024 × 1024; with a file count of 50, both values are
        // positive, so createDiskCache takes its first branch.
        a_2 diskCache = createDiskCache(context, new c(), 20971520, MAX_DISK_CACHE_FILE_COUNT);
        super.init(new e_2.a(context).a().a(diskCache).a(options).a(10).b().c());
    }

    public void removeMemoryImage(String uri) {
        if (StringUtil.isEmpty(uri)) {
            return;
        }
        com.a.a.a.b.a_2 memoryCache = getMemoryCache();
        if (memoryCache != null) {
            // Matching is by substring, so the first key in iteration order that contains uri
            // wins; with no match, uri itself is used as the key.
            String uri2 = getCacheKey(memoryCache.a(), uri);
            Bitmap bitmap = memoryCache.b(uri2);
            // Only a non-null bitmap that is not yet recycled gets recycled.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    // Finds the memory cache key containing the uri, falling back to the uri itself.
    private static String getCacheKey(Collection<String> cacheKeys, String uri) {
        for (String cacheKey : cacheKeys) {
            if (cacheKey != null && cacheKey.contains(uri)) {
                return cacheKey;
            }
        }
        return uri;
    }

    private static a_2 createDiskCache(Context context, com.a.a.a.a.b.a diskCacheNameGenerator, long diskCacheSize, int diskCacheFileCount) {
        File reserveCacheDir = createReserveDiskCacheDir(context);
        // A positive size or file count selects the b constructor. If it throws IOException, the
        // error is logged and control falls through to the simpler constructor below.
        if (diskCacheSize > 0 || diskCacheFileCount > 0) {
            File individualCacheDir = getStableCacheDirectory(context, IMAGE_CACHE_DIR, true);
            try {
                return new b(individualCacheDir, reserveCacheDir, diskCacheNameGenerator, diskCacheSize, diskCacheFileCount);
            } catch (IOException e) {
                com.a.a.c.c.a(e);
            }
        }
        File individualCacheDir2 = e.a(context, true);
        return new com.a.a.a.a.a.b(individualCacheDir2, reserveCacheDir, diskCacheNameGenerator);
    }

    private static File getStableCacheDirectory(Context context, String cacheDir, boolean preferExternal) {
        File appCacheDir = null;
        // "mounted" is the value of Environment.MEDIA_MOUNTED. getExternalFilesDir can still
        // return null, which the next check handles.
        if (preferExternal && "mounted".equals(Environment.getExternalStorageState())) {
            appCacheDir = context.getExternalFilesDir(cacheDir);
        }
        // The internal files directory is used when the external one is null or cannot be created;
        // if that also fails, e.a(context, true) is the last resort.
        if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
            appCacheDir = new File(context.getFilesDir(), cacheDir);
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                return e.a(context, true);
            }
        }
        return appCacheDir;
    }

    private static File createReserveDiskCacheDir(Context context) {
        File cacheDir = e.a(context, false);
        File individualDir = new File(cacheDir, IMAGE_CACHE_DIR);
        // mkdir creates only the last path element. If it fails, the parent cache directory itself
        // is returned.
        if (individualDir.exists() || individualDir.mkdir()) {
            return individualDir;
        }
        return cacheDir;
    }
}
