package com.alvilin.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.alvilin.image.BitmapDecoder;

/**
 * Keeps the older home's title images in memory, fetching one on a worker thread when asked.
 */
public final class CacheManager {
    private static CacheManager instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** The cached image of url; when there is none and fetch is set, it is downloaded (blocking). Null when it fails. */
    public Bitmap getBitmap(String url, boolean fetch) {
        Bitmap bitmap = cache.get(url);
        if ((bitmap == null || bitmap.isRecycled()) && fetch) {
            bitmap = BitmapDecoder.decodeUrl(url, 1280, 720);
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
        }
        return bitmap;
    }
}
