/*
 * Picks one splash bitmap off the main thread and passes it to the callback from this thread.
 * Unless ignoreSaved is set, a saved SplashConfig's random image and then its default image are
 * tried from the cache. Otherwise, or when both of those fail, the bundled splash drawable is
 * decoded at 1920x1080 and then at 1280x720. The tag is the image URL for a cached image,
 * "default" for the drawable, and "error" when nothing decoded.
 */
package com.alvilin.launcher.appdownload;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.splash.SplashConfig;
import com.alvilin.launcher.R;
import com.alvilin.launcher.splashscreen.SplashWorker;

final class SplashPreloadThread extends Thread {
	final boolean ignoreSaved;
	final Context context;
	final SplashCallback callback;
	
	SplashPreloadThread(boolean ignoreSaved, Context context, SplashCallback callback) {
		this.ignoreSaved = ignoreSaved;
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		Bitmap bm = null;
		
		// The callback is cast to SplashWorker on both the normal path and the error path, so it
		// has to be a SplashWorker.
		try {
			String url;
			String tag = "default";
			SplashConfig splashConfig = null;
			if (!ignoreSaved && (splashConfig = SerializeUtils.getDefaultInstance().read("splash", SplashConfig.class)) != null) {
				url = splashConfig.getRandomImageUrl(context);
				if (StringUtil.isNotEmpty(url)) {
					bm = SplashImageHelper.loadCachedBitmap(context, url);
					if (bm == null) {//返回默认的图片
						url = splashConfig.getDefaultImageUrl();
						bm = SplashImageHelper.loadCachedBitmap(context, url);
					}
				}
			} else {
				url = "default";
			}
			
			if (bm == null) {
				// bundled splash drawable
				bm = SplashImageHelper.decodeResourceBitmap(context.getResources(), R.drawable.splash, 1920, 1080);
			} else {
				tag = url;
			}
			
			if (bm == null) {
				bm = SplashImageHelper.decodeResourceBitmap(context.getResources(), R.drawable.splash, 1280, 720);
			}
			
			if (bm == null) {
				tag = "error";
			}
			
			((SplashWorker) callback).onImageReady(bm, tag);
			LogUtil.v("SplashImageLoader", "finish load splash bitmap: " + bm);
		}  catch (Throwable e) {
			LogUtil.v("SplashImageLoader", "finish load splash bitmap: " + bm);
			((SplashWorker) callback).onImageReady(bm, "error");
			e.printStackTrace();
		}
		
	}
	
}
