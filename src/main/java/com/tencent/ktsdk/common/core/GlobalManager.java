/*
 * Creates one request queue per process and builds an image loader with a bitmap LRU cache and an
 * AppEngine on top of it, all held by a lazily created singleton. The first call to getInstance
 * fixes these objects for the process, and the context passed on later calls is ignored. Typed
 * image loaders share the same queue, but each one gets its own fresh cache.
 */
package com.tencent.ktsdk.common.core;

import android.content.Context;

import com.tencent.ktsdk.common.log.APPCacheType;
import com.tencent.ktsdk.common.volley.RequestQueue;
import com.tencent.ktsdk.common.volley.toolbox.BitmapLruCache;
import com.tencent.ktsdk.common.volley.toolbox.ImageLoader;
import com.tencent.ktsdk.common.volley.toolbox.Volley;

/**
 * Provides application level managers so that they can be shared throughout the session.
 */
public class GlobalManager {

    private static GlobalManager instance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private AppEngine mAppEngine;

    /**
     * Initialize all managers using the given application context.
     */
    private GlobalManager(Context context) {
        this.mRequestQueue = Volley.newRequestQueue(context);
        this.mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
        this.mAppEngine = new AppEngine(mRequestQueue);
    }

    /**
     * Returns a singleton instance of this class.
     */
    public static synchronized GlobalManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the passed one stops the long-lived
            // queue from referencing a short-lived Activity.
            instance = new GlobalManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the {@link RequestQueue}.
     */
    public RequestQueue getRequestQueue() {
        // The constructor assigns all three fields, so on an instance from getInstance this check
        // and the ones below pass.
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Returns the {@link ImageLoader}.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
    
    /**
     * 获取特定cache类型的ImageLoader
     * @param type
     * @return
     */
    public ImageLoader getImageLoader(APPCacheType type) {
        // Each call creates a new loader and a new BitmapLruCache, so keep the returned loader to
        // reuse its cache. clearImageCache does not clear caches made here.
        ImageLoader imageloader = new ImageLoader(getRequestQueue(), new BitmapLruCache(), type);
        return imageloader;
    }
    
    /**
     * Returns the {@link AppEngine}.
     */
    public AppEngine getAppEngine() {
        if (mAppEngine != null) {
            return mAppEngine;
        } else {
            throw new IllegalStateException("AppEngine not initialized");
        }
    }

    public void clearImageCache() {
        // Only the cache of the default loader from getImageLoader() is cleared.
        if (mImageLoader != null) {
            ImageLoader.ImageCache imageCache = mImageLoader.getCache();
            if (imageCache != null) {
                imageCache.clearCache();
            }
        }
    }
}
