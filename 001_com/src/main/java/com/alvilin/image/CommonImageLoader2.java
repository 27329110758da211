/*
 * Sets up a singleton image loader with two caches. The memory cache is sized from the maximum
 * heap. The disk cache lives under "common-imgs" and takes a share of the usable disk space,
 * bounded by limits read from an online parameter. A lazily decoded default bitmap is shared
 * through static methods until it is recycled.
 */
package com.alvilin.image;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.jakewharton.disklrucache.DiskLruCache;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class CommonImageLoader2 extends BaseImageLoader {
    private static volatile CommonImageLoader2 instance;
    private static Bitmap defaultBitmap;
    
    @Override
    protected final int getLoaderId() {
        return 1;
    }

    @Override
    protected final BitmapLruCache createMemoryCache() {
        // 1/16 of the max heap in KB, at least 3072KB
        int cacheSize = (int) Math.max(Runtime.getRuntime().maxMemory() / 1024 / 16, 3 * 1024);
        return new BitmapLruCache(cacheSize);
    }

    @Override
    protected final DiskLruCache createDiskCache() {
        DiskLruCache cache = null;
        try {
            File diskCacheDir = DiskCacheUtil.getDiskCacheDir(context, "common-imgs");
            long available = diskCacheDir.getUsableSpace();
            long size = calculateDiskSize(available);
            LogUtil.d("CommonImageLoader", "Create DiskCache, available = " + available + ", size = " + size);
            cache = DiskLruCache.open(diskCacheDir, 1, 1, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is null when opening the disk cache threw an IOException.
        return cache;
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (CommonImageLoader2.class) {
                if (instance == null) {
                    instance = new CommonImageLoader2();
                }
            }
        }
        return instance;
    }

    public static Bitmap getDefaultBitmap(Resources res) {
        if (defaultBitmap == null) {
            defaultBitmap = BitmapDecoder.decodeDefaultResource(res);
        }
        return defaultBitmap;
    }

    /**
     * Clearing the field after recycling makes the next getDefaultBitmap call decode a fresh
     * bitmap; any error is ignored.
     */
    public static void recycleDefaultBitmap() {
        try {
            if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                defaultBitmap.recycle();
                defaultBitmap = null;
            }
        } catch (Throwable th) {
        }
    }

    private static long calculateDiskSize(long available) {
        long minSize = 30;
        long maxSize = 100;
        
        try {
            // The min and max defaults stay in place when the parameter is absent or when parsing
            // throws.
            String jsonString = OnlineParamsLoader.getString("image_loader_config");
            if (jsonString != null) {
                JSONObject config = new JSONObject(jsonString);
                minSize = config.optInt("min_size", 30);
                maxSize = config.optInt("max_size", 100);
            }
        } catch (Throwable th) {}
        
        LogUtil.d("CommonImageLoader", "Get disk size online param: min = " + minSize + ", max = " + maxSize);
        // The limits are in megabytes; the variables are long, so the products don't overflow int.
        minSize *= 1024 * 1024;
        maxSize *= 1024 * 1024;
        
        // Ten percent of the available space is clamped between the limits: 500 MB gives 50 MB,
        // and 2 GB gives 204.8 MB, capped to 100 MB. If min exceeds max, max wins.
        long size = (long) Math.max(minSize, available * 0.1);
        size = Math.min(size, maxSize);
        return size;
    }
}
