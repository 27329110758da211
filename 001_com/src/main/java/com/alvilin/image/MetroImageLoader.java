package com.alvilin.image;

import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * Singleton loader with id 2. It uses a memory cache whose limit is the largest int value and a 20
 * MB disk cache in a "metro-imgs" directory.
 */
public class MetroImageLoader extends BaseImageLoader {
    private static volatile MetroImageLoader instance;

    @Override
    protected final int getLoaderId() {
        return 2;
    }
    
    @Override
    protected final BitmapLruCache createMemoryCache() {
        return new BitmapLruCache(Integer.MAX_VALUE);
    }
    
    @Override
    protected final DiskLruCache createDiskCache() {
        DiskLruCache cache = null;
        try {
            File cacheDir;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cacheDir = context.getExternalFilesDir("metro-imgs");
            } else {
                cacheDir = null;
            }
            // Fall back to internal storage when the external directory can't be used
            if (cacheDir == null || !cacheDir.exists() && !cacheDir.mkdirs()) {
                cacheDir = new File(context.getFilesDir(), "metro-imgs");
            }
            // The fallback directory is created here so that DiskLruCache.open gets an existing path;
            // the mkdirs result is not checked.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // 20 * 1024 * 1024L = 20,971,520 bytes. The L suffix makes the product a long.
            cache = DiskLruCache.open(cacheDir, 1, 1, 20 * 1024 * 1024L);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is null when DiskLruCache.open threw an IOException.
        return cache;
    }

    /**
     * Double-checked locking. The volatile field makes other threads see a fully built instance.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (MetroImageLoader.class) {
                if (instance == null) {
                    instance = new MetroImageLoader();
                }
            }
        }
        return instance;
    }
}
