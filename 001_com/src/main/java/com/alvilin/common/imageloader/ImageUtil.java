/*
 * Provides a device capability check and a sampled bitmap decode that reports failure as null
 * instead of throwing.
 */
package com.alvilin.common.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

public final class ImageUtil {

    /**
     * High-end means a per-app memory class of at least 64 MB and at least four cores; if either
     * lookup throws, the device is treated as high-end.
     */
    public static boolean isHighEndDevice(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = activityManager.getMemoryClass();
            int processors = Runtime.getRuntime().availableProcessors();
            return memoryClass >= 64 && processors >= 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Any Throwable from BitmapDecoder, including OutOfMemoryError, is printed and turned into a
     * null return, so callers must handle null.
     */
    public static Bitmap decodeSafely(Resources resources, int id) {
        Bitmap decodeResource = null;
        try {
            decodeResource = BitmapDecoder.decodeSampledResource(resources, id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return decodeResource;
    }

}
