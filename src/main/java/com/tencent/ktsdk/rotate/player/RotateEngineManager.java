/*
 * Process-wide singleton that creates one request queue and builds a default image loader and a
 * RotateAppEngine on it, so all three share that queue. Each getter throws IllegalStateException
 * if its field is null.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;

import com.tencent.ktsdk.common.log.APPCacheType;
import com.tencent.ktsdk.common.volley.RequestQueue;
import com.tencent.ktsdk.common.volley.toolbox.BitmapLruCache;
import com.tencent.ktsdk.common.volley.toolbox.ImageLoader;
import com.tencent.ktsdk.common.volley.toolbox.Volley;

public class RotateEngineManager {

    private static RotateEngineManager instance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private RotateAppEngine mAppEngine;

    private RotateEngineManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
        mAppEngine = new RotateAppEngine(mRequestQueue);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        }

        return mImageLoader;
    }

    /**
     * Each call makes a new loader with its own fresh bitmap cache on the shared queue;
     * clearImageCache never reaches these caches.
     */
    public ImageLoader getImageLoader(APPCacheType type) {
        return new ImageLoader(getRequestQueue(), new BitmapLruCache(), type);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; only the first
     * caller's context is used, and the singleton keeps that context's application context rather
     * than the caller's.
     */
    public static synchronized RotateEngineManager getInstance(Context context) {
        if (null == instance) {
            instance = new RotateEngineManager(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return mRequestQueue;
    }

    public RotateAppEngine getAppEngine() {
        if (mAppEngine == null) {
            throw new IllegalStateException("RotateAppEngine not initialized");
        }
        return mAppEngine;
    }

    /**
     * Only the default loader's cache is cleared, and nothing happens if that loader or its cache
     * is null.
     */
    public void clearImageCache() {
        if (mImageLoader != null) {
            ImageLoader.ImageCache cache = mImageLoader.getCache();
            if (cache != null) {
                cache.clearCache();
            }
        }
    }
}
