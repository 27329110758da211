/*
 * Picks and decodes the launch splash image on a worker thread and hands it to a listener. It
 * tries a cached download named by the stored SplashConfig, then that config's default image, then
 * the bundled splash drawable. Each is decoded for 1920x1080 first and for 1280x720 if that fails.
 * Cache files are found by mapping a URL to a file name and checking the internal, then the
 * external, "splash" cache directory.
 */
package com.alvilin.launcher.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.model.SplashConfig;
import com.alvilin.livevideo.R;

import java.io.File;

public final class SplashImageLoader {

    private static final Context    appContext  = ApplicationInfo.sContext;

    private static Bitmap loadSplashBitmapFromCache(Context context, String imageUrl) {
        Bitmap bitmap = null;
        // 从缓存中获取
        File file = getSplashCacheFile(context, imageUrl);
        if (file != null && file.exists()) {
            // 尝试先按照1080P的大小解码
            bitmap = decodeSampledBitmap(file.getAbsolutePath(), 1920, 1080);

            // 如果内存溢出，则按照720的大小重新解码
            if (bitmap == null) {
                bitmap = decodeSampledBitmap(file.getAbsolutePath(), 1280, 720);
            }
        }

        return bitmap;
    }

    /**
     * The listener runs on the worker thread with the bitmap and a tag. The tag is the cache URL
     * used, "default" for the bundled drawable, or "error" when nothing decoded or an exception
     * was thrown.
     */
    public static void preloadSplashImage(final Context context, final ImageLoadListener l, final boolean isOnlyLoadDefault) {
        LogUtil.v("SplashImageLoader", "start preload splash bitmap");
        new Thread() {
            @Override
            public final void run() {
                Bitmap bitmap = null;
                String url = null;

                try {
                    // With isOnlyLoadDefault set, the stored config is skipped and only the
                    // bundled drawable is tried.
                    SplashConfig splash = isOnlyLoadDefault ? null : SerializeUtils.getDefaultInstance().read("splash",
                            SplashConfig.class);
                    if (splash != null) {
                        url = splash.getRandomImageUrl(context);
                        if (StringUtil.isNotEmpty(url)) {
                            bitmap = loadSplashBitmapFromCache(context, url);
                            // If the random image is not cached or will not decode, the config's
                            // default image URL is tried next.
                            if (bitmap == null) {
                                url = splash.getDefaultImageUrl();
                                bitmap = loadSplashBitmapFromCache(context, url);
                            }
                        }
                    }

                    // 如果启动页获取失败，则尝试使用默认启动页
                    if (bitmap == null) {
                        url = "default";
                        bitmap = decodeSplashResource(context.getResources(), 1920, 1080);
                    }

                    // 如果内存溢出，则按照720的大小重新解码
                    if (bitmap == null) {
                        bitmap = decodeSplashResource(context.getResources(), 1280, 720);
                    }

                    if (bitmap == null) {
                        url = "error";
                    }

                    l.onImageLoadFinish(bitmap, url);
                    LogUtil.v("SplashImageLoader", "finish load splash bitmap: " + bitmap);
                } catch (Throwable e) {
                    LogUtil.v("SplashImageLoader", "finish load splash bitmap: " + bitmap);

                    l.onImageLoadFinish(bitmap, "error");

                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns 1 when the image already fits. Otherwise it starts from the shorter side divided by
     * its requested size, then raises the divisor until the pixel count is at most twice the
     * requested area. Example: a 1000x5000 image for 1920x1080 starts at round(1000/1920) = 1. Its
     * 5,000,000 pixels exceed 4,147,200, so the divisor becomes 2, leaving 1,250,000.
     */
    private static int calculateInSampleSize(final BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int picHeight = options.outHeight;
        final int picWidth = options.outWidth;
        int inSampleSize = 1;

        if (picHeight > reqHeight || picWidth > reqWidth) {
            try {
                if (picWidth > picHeight) {
                    inSampleSize = Math.round((float) picHeight / (float) reqHeight);
                } else {
                    inSampleSize = Math.round((float) picWidth / (float) reqWidth);
                }

                float totalPixels = picWidth * picHeight;
                float totalReqPixelsCap = reqWidth * reqHeight * 2;

                while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                    inSampleSize++;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return inSampleSize;
    }

    private static Bitmap decodeSampledBitmap(String filename, int width, int height) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // First decode with inJustDecodeBounds=true to check dimensions
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeFile(filename, options);

            options.inSampleSize = calculateInSampleSize(options, width, height);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;

            Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
            boolean isValid = bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
            // A good decode updates the file's modification time, marking it as recently used.
            if (isValid) {
                try {
                    // 更新被访问的文件时间
                    new File(filename).setLastModified(SystemUtil.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            // drop the undecodable cache file
            try {
                new File(filename).delete();
                return null;
            } catch (Exception e) {
            }

            return bitmap;
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same two-pass decode for the bundled splash drawable and returns null on out of
     * memory or any exception.
     */
    private static Bitmap decodeSplashResource(Resources resources, int width, int height) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // First decode with inJustDecodeBounds=true to check dimensions
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, R.drawable.splash, options);

            options.inSampleSize = calculateInSampleSize(options, width, height);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeResource(resources, R.drawable.splash, options);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static interface ImageLoadListener {
        public void onImageLoadFinish(Bitmap bitmap, String url);
    }

    /**
     * Prefers the internal cache directory over the external one. Returns null for an empty URL,
     * when neither file exists, or on any error.
     */
    public static File getSplashCacheFile(Context context, String url) {
        try {
            if (!StringUtil.isEmpty(url)) {
                File cacheDir = FileUtil.getInternalCacheDir(context, "splash");
                File sdDir = FileUtil.getExternalCacheDir(context, "splash");
                String cacheFileName = toCacheFileName(url);

                File file = new File(cacheDir, cacheFileName);
                if (file.exists()) {
                    return file;
                }

                file = new File(sdDir, cacheFileName);
                if (file.exists()) {
                    return file;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String toCacheFileName(String url) {
        if (StringUtil.isEmpty(url)) {
            return "ImageSDCardCacheFile.jpg";
        }

        String fileName = url;
        if (fileName.length() >= 1024) {
            fileName = fileName.substring(fileName.length() - 1024, fileName.length());
        }
        fileName = fileName.replaceAll("[\\W]", "_");

        String extension = "";
        if (StringUtil.isBlank(url)) {
            extension = url;
        } else {
            int sepIdx = url.lastIndexOf(".");
            int slaIdx = url.lastIndexOf(File.separator);
            if (sepIdx == -1) {
                extension = "";
            } else if (slaIdx >= sepIdx) {
                extension = "";
            } else {
                extension = url.substring(sepIdx + 1);
            }
        }

        if (StringUtil.isNotEmpty(extension)) {
            fileName += ("." + extension);
        }

        return fileName;
    }

}
