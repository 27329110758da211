/*
 * Finds, decodes and names cached splash images, and reads a few shared-preference values. Cached
 * images are looked up by a file name built from their URL, first in an internal cache folder and
 * then in an external one. Bitmaps are decoded in two passes, a bounds-only pass and then a
 * sampled pass, with calculateSampleSize picking the downscale factor. preloadSplash and
 * startSplashUpdate hand their work to background threads, so results arrive later through the
 * callback or those threads.
 */
package com.alvilin.launcher.appdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.time.TimeService;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import java.io.File;

public class SplashImageHelper {
	/**
	 * Returns at once; the bitmap is picked and delivered to the callback on a new
	 * SplashPreloadThread, which takes lowCpu as its flag to skip the saved splash configuration.
	 */
	public static void preloadSplash(Context context, SplashCallback callback, boolean lowCpu) {
		LogUtil.v("SplashImageLoader", "start preload splash bitmap");
		new SplashPreloadThread(lowCpu, context, callback).start();
	}

	public static SharedPreferences getPhotoPreferences(Context context) {
		return context.getSharedPreferences("weixin_photo_pref", 0);
	}
	
	/**
	 * When both copies exist, the internal-cache copy wins; an empty url, no file in either
	 * folder, or any throwable gives null.
	 */
	public static File getCachedFile(Context context, String url) {
		File localFile = null;
		try {
	        
			if (StringUtil.isEmpty(url)) {
				return localFile;
			}
			
			File localDir = FileUtil.getInternalCacheInFileDir("splash");
			File externalDir = FileUtil.getExternalCacheDir(context, "splash");
			
			String localName = SplashImageHelper.toCacheFileName(url);
	        
	        localFile = new File(localDir, localName);
	        if (localFile.exists()) {
	        	return localFile;
	        }
	        
	        localFile = new File(externalDir, localName);
	        if (localFile.exists()) {
	        	return localFile;
	        }
	    } catch (Throwable e) {
	    	e.printStackTrace();
	    }
	    return null;
	}
	
	public static String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("tog_pref", 0);
		return prefs.getString("tog_device_id", "");
	}
	
	public static void saveScore(Context context, int score) {
		SharedPreferences prefs = context.getSharedPreferences("tog_pref", 0);
		prefs.edit().putInt("tog_score", score).apply();
	}
	
	// Loads the cached splash image for the url, falling back to a smaller size
	static Bitmap loadCachedBitmap(Context context, String url) {
		File localFile = getCachedFile(context, url);
		Bitmap bitmap;
		if (localFile != null && localFile.exists()) {
			bitmap = decodeSampledBitmap(localFile.getAbsolutePath(), 1920, 1080);
			// A null first decode, for example after running out of memory, gets exactly one retry
			// at 1280x720.
			if (bitmap == null) {
				bitmap = decodeSampledBitmap(localFile.getAbsolutePath(), 1280, 720);
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}
	
	public static void startSplashUpdate(Context context, boolean force) {
		new FirstSignSaveThread(context, force).start();
	}
	
	/**
	 * Returns 1 unless the image is taller or wider than the target. Otherwise the starting factor
	 * is the shorter image side divided by the matching target side, rounded, and it then grows by
	 * one until the sampled pixel count is at most twice the target's. Example: a 3840x2160 image
	 * with target 1920x1080 starts at round(2160/1080)=2; 8294400/4=2073600 is under the 4147200
	 * cap, so 2 is returned.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		
		final int h = options.outHeight;
	    final int w = options.outWidth;
		
		if ((h > height) || (w > width)) {
			try {
			    int inSampleSize;
			    if (w > h) {
			        // Calculate ratios of height and width to requested height and width
			        inSampleSize = Math.round((float) h / (float) height);
			    } else {
			        inSampleSize = Math.round((float) w / (float) width);
			    }

			    final float totalPixels = w * h;

			    // Allow at most twice the requested pixel count
			    final float totalReqPixelsCap = height * width * 2;

			    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			    	
			        inSampleSize++;
			    }

		        return inSampleSize;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		    
		}
		return sampleSize;
	}
	
	private static Bitmap decodeSampledBitmap(String path, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First decode with inJustDecodeBounds=true to check dimensions
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateSampleSize(options, width, height);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				try {
					// 更新修改时间戳
					File file = new File(path);
					file.setLastModified(TimeService.getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			} else {
				try {
					new File(path).delete();// 删除损坏的文件
					return null;
				} catch(Exception e) {}
				return bitmap;
			}

		} catch (OutOfMemoryError e) {
			System.gc();// 内存不足释放没有用到的内存
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Same two-pass sampled decode as decodeSampledBitmap, but from an app resource and with no
	 * file touched or deleted; returns null on out-of-memory or any exception.
	 */
	static Bitmap decodeResourceBitmap(Resources resources, int resId, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resId, options);
			options.inSampleSize = calculateSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeResource(resources, resId, options);
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String toCacheFileName(String url) {
		if (StringUtil.isEmpty(url)) {
			return "ImageSDCardCacheFile.jpg";
		}
		
		String extend = null;
		if (StringUtil.isBlank(url)) {
			extend = url;
		} else {
	        int dot = url.lastIndexOf(".");
	        int slash = url.lastIndexOf(File.separator);
			if (dot == -1 || slash >= dot) {
				extend = "";
			} else {
				extend = url.substring(dot + 1);
			}
		}
		
		String subUrl = url;
		if (subUrl.length() >= 1024) {
			subUrl = subUrl.substring(subUrl.length() - 1024, subUrl.length());
		}
		
		String fileName = subUrl.replaceAll("[\\W]", "_");
		if (!StringUtil.isEmpty(extend)) {
			fileName = fileName + "." + extend;
		}
		// File names are limited to 255 characters; keep the tail, which holds the extension.
		if (fileName.length() > 255) {
			fileName = fileName.substring(fileName.length() - 255);
		}
		
		return fileName;
	}
}
