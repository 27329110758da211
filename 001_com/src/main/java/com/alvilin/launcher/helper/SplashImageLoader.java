/*
 * Loads the launcher's splash image. preloadSplashBitmap, on a new thread, reads a SplashConfig
 * saved through SerializeUtils. It looks up the config's picked and default image URLs in the
 * splash cache directories through getCachedSplashFile, and decodes the first cached file that
 * works; if none does, it decodes the bundled splash drawable. Each decode runs a bounds-only pass
 * first, so calculateInSampleSize can shrink large images before their pixels load.
 */
package com.alvilin.launcher.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.image.impl.FileNameRuleImageUrl;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.util.FileUtil;
import com.alvilin.common.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.content.SplashConfig;
import com.alvilin.livevideo.R;

import java.io.File;

public final class SplashImageLoader {
    
    private static final String TAG = "SplashImageLoader";
    private static final Context appContext = ApplicationInfo.sContext;
    
    /**
     * Null when the context is null, the URL is empty, no cached file exists or decoding fails.
     */
    static Bitmap getCachedSplashBitmap(Context context, String splashUrl) {
        Bitmap splashBitmap = null;
        if (context != null && !StringUtil.isEmptyString(splashUrl)) {
            File destFile = getCachedSplashFile(context, splashUrl);
            if (destFile != null && destFile.exists()) {
                splashBitmap = decodeSampledBitmap(destFile.getAbsolutePath());
            }
        }
        return splashBitmap;
    }
    
    /**
     * The callback runs on the worker thread, not the caller's, and receives the URL that produced
     * the bitmap, or "default" for the bundled image. When showDefaultSplash is true, the saved
     * config is skipped. Any throwable, including one from the callback, is logged and swallowed,
     * so the callback may not run at all.
     */
    public static void preloadSplashBitmap(final Context context, final ImageLoadCallback callback, final boolean showDefaultSplash) {
        LogUtil.v(TAG, "start preload splash bitmap");
        new Thread() {
            @Override
            public final void run() {
                String url = null;
                Bitmap bitmap = null;
                try {
                    SplashConfig splash = null;
                    if (!showDefaultSplash && (splash = SerializeUtils.getDefaultInstance().read("splash",
                                    SplashConfig.class)) != null) {
                        url = splash.pickImageUrl(context);
                        bitmap = getCachedSplashBitmap(context, url);
                        if (null == bitmap) {
                            url = splash.getDefaultImageUrl();
                            bitmap = getCachedSplashBitmap(context, url);
                        }
                    }
                    
                    if (bitmap == null) {
                        url = "default";
                        // This can still be null after an out-of-memory error, and the callback is
                        // then passed null.
                        bitmap = decodeDefaultSplash(context.getResources());
                    }
                    callback.onImageLoadFinish(bitmap, url);
                    LogUtil.v(TAG, "finish load splash bitmap: " + bitmap);
                } catch (Throwable e) {
                    LogUtil.v(TAG, "finish load splash bitmap: " + bitmap);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * Returns 1 unless a side exceeds 1280. Otherwise it starts from the shorter side divided by
     * 1280, rounded, then raises the factor until the sampled pixel count fits the cap. Example:
     * 3840x2160 starts at round(1.69) = 2, and 8294400/4 = 2073600 fits, so the result is 2. For
     * 2000x500 the start is round(0.39) = 0, and the float division by zero gives Infinity, so the
     * loop lifts it to 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options) {
        int h = options.outHeight;
        int w = options.outWidth;
        int sampleSize = 1;

        if (h > 1280 || w > 1280) {
            try {
                int heightSampleSize = 0;
                int widthSampleSize = 0;
                if (w > h) {
                    heightSampleSize = Math.round(h / 1280.0F);
                    sampleSize = heightSampleSize;
                } else {
                    widthSampleSize = Math.round(w / 1280.0F);
                    sampleSize = widthSampleSize;
                }
                float totalPixels = w * h;
                float totalReqPixelsCap = 3.2768E06F;

                while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
                        sampleSize++;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return sampleSize;
    }

    private static Bitmap decodeSampledBitmap(String path) {
        Bitmap bitmap  = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;

            bitmap = BitmapFactory.decodeFile(path, options);

            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                try {
                    // A good decode sets the file's modification time to now.
                    new File(path) .setLastModified(SystemUtil
                            .currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 无法解码的缓存文件直接删除
                try {
                    // After deletion, later lookups for this URL no longer find the file.
                    new File(path) .delete();
                    bitmap = null;
                } catch (Exception e) {
                }
            }
        } catch (OutOfMemoryError e) {
            // Out of memory yields null after requesting a collection.
            System.gc();
            return null;
        }  catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    private static Bitmap decodeDefaultSplash(Resources res) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, R.drawable.splash, options);
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, R.drawable.splash, options);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    public interface ImageLoadCallback {
        void onImageLoadFinish(Bitmap bitmap, String key);
    }
    
    /**
     * The internal cache directory is checked before the external one, and both use a file name
     * derived from the URL. Returns null for an empty URL, when no file exists, or on any
     * throwable.
     */
    public static File getCachedSplashFile(Context context, String url) {
        try {
            if (!StringUtils.isEmpty(url)) {
                File appCacheDir = FileUtil.getInternalCacheDir(context, "splash");
                File externalCacheDir = FileUtil.getExternalCacheDir(context, "splash");
                
                String filename = new FileNameRuleImageUrl().getFileName(url);
                File dstCacheFile = new File(appCacheDir, filename);
                if (dstCacheFile.exists()) {
                    return dstCacheFile;
                }

                File dstExternalCacheFile = new File(externalCacheDir, filename);
                if (dstExternalCacheFile.exists()) {
                    return dstExternalCacheFile;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
