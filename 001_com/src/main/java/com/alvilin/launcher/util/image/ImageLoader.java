package com.alvilin.launcher.util.image;

import android.content.Context;

import com.alvilin.common.imageloader.ImageLoaderManager;

/**
 * The launcher's two image loaders (primary and secondary), both loading through the app's
 * ImageLoaderManager. shutdown drops the memory cache they filled.
 */
public final class ImageLoader {
    private static Context sContext;
    private static ImageLoader sPrimary;
    private static ImageLoader sSecondary;

    private ImageLoader() {
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (sContext == null) {
            init(context);
        }
        if (sPrimary == null) {
            sPrimary = new ImageLoader();
        }
        return sPrimary;
    }

    public static synchronized ImageLoader getSecondaryInstance(Context context) {
        if (sContext == null) {
            init(context);
        }
        if (sSecondary == null) {
            sSecondary = new ImageLoader();
        }
        return sSecondary;
    }

    public void shutdown() {
        synchronized (ImageLoader.class) {
            if (this == sPrimary) {
                sPrimary = null;
            } else if (this == sSecondary) {
                sSecondary = null;
            }
        }
        ImageLoaderManager.getInstance().clearMemory(sContext);
    }
}
