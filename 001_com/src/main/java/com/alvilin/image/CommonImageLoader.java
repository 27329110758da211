/*
 * A process-wide loader with id 0. Its memory cache takes an eighth of the heap limit, at least 8
 * MB. Its disk cache lives in a common-imgs directory, sized from free space and an online config.
 */
package com.alvilin.image;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class CommonImageLoader extends BaseImageLoader {

    private static volatile CommonImageLoader instance;

    public CommonImageLoader() {
        super();
    }

    /**
     * Double-checked locking on the volatile field makes concurrent first calls share a single
     * instance.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (CommonImageLoader.class) {
                if (instance == null) {
                    instance = new CommonImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    protected final int getLoaderId() {
        return 0;
    }

    @Override
    protected final BitmapLruCache createMemoryCache() {
        // Measured in KB to match BitmapLruCache.sizeOf. E.g. a 256 MB heap limit gives 262,144 KB
        // / 8 = 32,768 KB; below a 64 MB limit the 8,192 KB floor applies.
        int maxMemory = (int)Math.max(Runtime.getRuntime().maxMemory() / 1024 / 8, 8 * 1024); // in KB
        return new BitmapLruCache(maxMemory);
    }

    @Override
    protected final DiskLruCache createDiskCache() {
        DiskLruCache diskCache = null;
        try {
            File dir = DiskCacheUtil.getDiskCacheDir(context, "common-imgs");
            long available = dir.getUsableSpace();
            long diskSize = computeDiskCacheSize(available);
            LogUtil.d("CommonImageLoader", "Create DiskCache, available = " + available + ", size = " + diskSize);
            // Uses app version 1 with one value per entry. An IOException leaves the cache null,
            // and the helper then skips disk lookups and writes.
            diskCache = DiskLruCache.open(dir, 1, 1, diskSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return diskCache;
    }

    /**
     * Disk cache size: 10% of the available space, bounded by the
     * online configured min and max values (in megabytes).
     */
    private static long computeDiskCacheSize(long available) {
        // default values in megabyte
        final long min = 30;
        final long max = 100;
        long lower = min, upper = max;
        try {
            // A missing config or unparsable JSON keeps the 30 and 100 MB defaults, and each
            // absent key keeps its own default.
            String config = OnlineParamsLoader.getString("image_loader_config");
            if (config != null) {
                JSONObject json = new JSONObject(config);
                lower = json.optInt("min_size", (int)min);
                upper = json.optInt("max_size", (int)max);
            }
        } catch (Throwable ignored) {
        }
        LogUtil.d("CommonImageLoader", "Get disk size online param: min = " + lower + ", max = " + upper);
        // The floor is applied before the cap, so the upper bound wins if lower exceeds it.
        // Example: 2 GB free gives about 204.8 MB, capped to 100 MB; 200 MB free gives 20 MB,
        // raised to 30 MB.
        long diskCache = Math.max(lower * 1024 * 1024L, (long)(0.1 * available));
        diskCache = Math.min(diskCache, upper * 1024 * 1024);
        return diskCache;
    }
}
