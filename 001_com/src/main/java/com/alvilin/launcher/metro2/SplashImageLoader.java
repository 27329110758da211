/*
 * Loads the splash bitmap on a background thread, preferring an image cached on disk and falling
 * back to the bundled splash drawable. preloadSplash drives the fallback chain and reports the
 * result through ImageLoadCallback. loadCachedSplash finds the file with getCachedSplashFile and
 * decodes it through decodeSampledBitmap. Each decode first reads only the image bounds, then
 * picks a sample size from calculateSampleSize. buildCacheFileName turns an image URL into the
 * file name that is looked up in the internal and external splash cache directories.
 */
package com.alvilin.launcher.metro2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.TimeService;
import com.alvilin.launcher.config.Splash;
import com.alvilin.livevideo.R;

import java.io.File;

final public class SplashImageLoader {
    private static final String TAG = "SplashImageLoader";

    private static final String SPLASH_FILE_CACHE_DIR = "splash";

    private static final int SPLASH_WIDTH_M = 1280;
    private static final int SPLASH_HEIGHT_M = 720;
    private static final int SPLASH_WIDTH_H = 1920;
    private static final int SPLASH_HEIGHT_H = 1080;

    private static final String IMAGE_SD_CARD_CACHE_FILE_NAME = "ImageSDCardCacheFile";
    private static final String DEFAULT_TYPE = "jpg";

    /**
     * Cap on the decoded pixel count, as a multiple of the requested width times height; used by
     * calculateSampleSize.
     */
    private static final int MEMORY_TIMES = 2;
    /**
     * Longest tail of the URL, in characters, that buildCacheFileName keeps before sanitising it.
     */
    private static final int MEMORY_CACHE_LIMIT_1024 = 1024;
    
    /**
     * Image URL reported to the callback when the bundled drawable is used instead of a cached
     * image.
     */
    public static final String DEFAULT_SPLASH = "default";

    public interface ImageLoadCallback {
    	public void onLoaded(Bitmap bitmap, String imgUrl);
    }

    /**
     * Returns 1 when the image already fits the requested size; otherwise starts from a rounded
     * dimension ratio and raises it until the pixel cap holds. Example: 3840x2160 against
     * 1920x1080 gives round(2160/1080)=2, and 8294400/4=2073600 is within the cap of 4147200, so
     * the result is 2.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;

        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            try {
            	
            	// Landscape images are scaled by the height ratio, all others by the width ratio.
            	if (width > height) {
                    inSampleSize = Math.round((float) height / (float) reqHeight);
                } else {
                    inSampleSize = Math.round((float) width / (float) reqWidth);
                }
            	
                final float totalPixels = width * height;
                final float totalReqedPixelsCap = reqWidth * reqHeight * MEMORY_TIMES;
                while (totalPixels / (inSampleSize * inSampleSize) > totalReqedPixelsCap) {
                    inSampleSize++;
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }

        return inSampleSize;
    }

	/**
	 * The callback runs on the new worker thread, not on the caller's thread.
	 */
	public static void preloadSplash(final Context context, final ImageLoadCallback callback, final boolean loadDefaultImg) {
        LogUtil.v(TAG, "start preload splash bitmap");
        new Thread() {
            @Override
            public final void run() {
            	Bitmap bitmap = null;
            	String imgUrl = null;
            	
            	try {
                	// When loadDefaultImg is true, the serialized "splash" config and the disk
                	// cache are skipped entirely.
                	if (!loadDefaultImg) {
                	Splash splash = SerializeUtils.getDefaultInstance().read(
                            "splash", Splash.class);
                    if (splash != null) {
                    	imgUrl = splash.pickImageUrl(context);
                        if (StringUtil.isNotEmpty(imgUrl)) {
                        	bitmap = loadCachedSplash(context, imgUrl);
                        	// If the picked image is missing or cannot be decoded, the config's
                        	// default image URL is tried next.
                        	if (bitmap == null) {
                        		imgUrl = splash.getDefaultImageUrl();
                        		bitmap = loadCachedSplash(context, imgUrl);
                        	}
                        }
                    }
                	}
                	
                    if (bitmap == null) {
                    	imgUrl = DEFAULT_SPLASH;
                    	bitmap = loadDefaultSplash(context.getResources(), SPLASH_WIDTH_H, SPLASH_HEIGHT_H);
                    }
                    
                    // imgUrl stays DEFAULT_SPLASH for this smaller retry of the same drawable.
                    if (bitmap == null) {
                    	bitmap = loadDefaultSplash(context.getResources(), SPLASH_WIDTH_M, SPLASH_HEIGHT_M);
                    }

	                // The callback still fires with a null bitmap, flagged as "error".
	                if (bitmap == null) {
	                	imgUrl = "error";
	                }
	                
	                callback.onLoaded(bitmap, imgUrl);
                	LogUtil.v(TAG, "finish load splash bitmap: " + bitmap);
            	} catch (Throwable tr) {
                	LogUtil.v(TAG, "finish load splash bitmap: " + bitmap);
                	callback.onLoaded(bitmap, "error");
                	tr.printStackTrace();
            	}
            }
        }.start();
    }
    
    /**
     * Returns the decoded bitmap, or null. A file that decodes to nothing or to zero size is
     * deleted. An OutOfMemoryError or an exception returns null and leaves the file in place.
     */
    private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
    	Bitmap bitmap = null;
        try {
        	BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

    		options.inJustDecodeBounds = false;
    		options.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            
            // On success, the file's modification time is set to TimeService server time.
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                try {
                    new File(path).setLastModified(TimeService.getServerTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        } catch (OutOfMemoryError err) {
            System.gc();
            return null;
        } catch (Exception ex) {
        	ex.printStackTrace();
        	return null;
        }

        // the cached file could not be decoded, drop it
        try {
        	new File(path).delete();
        	return null;
        } catch (Exception e) {
            // deleting failed, hand back the decode result
        } catch (OutOfMemoryError err) {
            System.gc();
            return null;
        }
        
        // Reached only when the delete threw an Exception, so the value here is the null or
        // zero-size decode result.
        return bitmap;
    }
    
    /**
     * Decodes R.drawable.splash with the same bounds-then-sample approach. On OutOfMemoryError or
     * an exception it returns null.
     */
    private static Bitmap loadDefaultSplash(Resources resources, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, R.drawable.splash, options);
			options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.splash, options);
		} catch (OutOfMemoryError ex) {
			System.gc();
		} catch (Exception e) {
            e.printStackTrace();
        }
		return bitmap;
	}

    /**
     * The full-HD decode comes first. The smaller retry can only succeed if the first attempt
     * failed without deleting the file, for example on OutOfMemoryError.
     */
    private static Bitmap loadCachedSplash(Context context, String imgUrl) {
    	Bitmap bitmap = null;
    	File file = getCachedSplashFile(context, imgUrl);
    	if (file != null && file.exists()) {
	    	bitmap = decodeSampledBitmap(file.getAbsolutePath(), SPLASH_WIDTH_H, SPLASH_HEIGHT_H);
	    	if (bitmap == null) {
	    		bitmap = decodeSampledBitmap(file.getAbsolutePath(), SPLASH_WIDTH_M, SPLASH_HEIGHT_M);
	    	}
    	}
    	return bitmap;
    }
    
    /**
     * The internal cache directory is checked before the external one. Returns null for an empty
     * URL, for a file that is in neither directory, or on any throwable.
     */
    public static File getCachedSplashFile(Context context, String imgUrl) {
        try {
            if (!StringUtil.isEmpty(imgUrl)) {
                File internalFileDir = FileUtil
                        .getInternalCacheInFileDir(SPLASH_FILE_CACHE_DIR);
                File externalDir = FileUtil.getExternalCacheDir(
                        context, SPLASH_FILE_CACHE_DIR);
                String filename = buildCacheFileName(imgUrl);
                File file = new File(internalFileDir, filename);
                if (file.exists()) {
                    return file;
                } else {
                    File extFile = new File(externalDir, filename);
                    if (extFile.exists()) {
                            return extFile;
                    }                    
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        
        return null;
    }

    public static String buildCacheFileName(String uri) {
        String result;
        if (StringUtil.isEmpty(uri)) {
            result = IMAGE_SD_CARD_CACHE_FILE_NAME + "." + DEFAULT_TYPE;
            return result;
        }

        // 获取文件扩展名
        String name = uri;
        if (!StringUtil.isBlank(uri)) {
            String fileExt = null;
            // A dot only counts as the extension separator when it lies after the last path
            // separator, so "a.b/c" has no extension.
            int fileExtSep = uri.lastIndexOf(".");
            int filePathUnixSep = uri.lastIndexOf(File.separator);
            if (fileExtSep == -1) {
                fileExt = "";
            } else if (filePathUnixSep >= fileExtSep) {
                fileExt = "";
            } else {
                fileExt = uri.substring(fileExtSep + 1);
            }
            name = fileExt;
        }

        result = uri;
        // Only the last 1024 characters are kept, because the end of the URL holds the file part.
        if (result.length() >= MEMORY_CACHE_LIMIT_1024) {
            result = result.substring(result.length() - MEMORY_CACHE_LIMIT_1024,
                    result.length());
        }

        // Every non-word character, including '.', '/' and ':', becomes '_'.
        result = result.replaceAll("[\\W]", "_");
        if (StringUtil.isEmpty(name)) {
            name = "";
        } else {
            name = "." + name;
        }
        result += name;
        // Same name as SplashImageHelper.toCacheFileName, which names the downloaded file: file
        // names are limited to 255 characters, so the tail, which holds the extension, is kept.
        if (result.length() > 255) {
            result = result.substring(result.length() - 255);
        }
        return result;
    }
	
}
