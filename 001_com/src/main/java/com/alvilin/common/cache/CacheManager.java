package com.alvilin.common.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvilin.common.image.ImageFetcher;

/**
 * The shared image cache that the ad screen and the programme widgets name: an ImageFetcher with
 * a memory and a disk cache, so an image downloaded once is found again by its url.
 */
public class CacheManager extends ImageFetcher {
    private static final int IMAGE_SIZE = 1280;
    private static CacheManager instance;

    private CacheManager(Context context) {
        super(context, IMAGE_SIZE);
        setImageCache(new ImageCacheParams("cache"), 3);
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The cached image of url (memory first when useMemory, then disk), or null when none is kept. */
    public Bitmap getBitmap(String url, boolean useMemory) {
        return getBitmapFromDiskCacheImmediately(url, useMemory);
    }

    /** Downloads the image of url into the disk cache in the background; an empty url does nothing. */
    public void downloadBitmap(String url) {
        if (url != null && url.length() > 0) {
            preloadImage(url);
        }
    }
}
