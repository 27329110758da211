/*
 * Runs the splash screen as a chain of delayed handler messages handled by SplashHandler.
 * onImageReady stores the bitmap and source and posts message 1. Showing the image then schedules
 * message 2 after showTime and message 4 after five seconds, while onResume schedules message 5
 * after seven seconds. Messages 2 and 4 go through tryJumpToMain, which needs ready, and only
 * message 2 sets it; message 5 jumps without it. Both paths check and set mainJumped before
 * jumping, then message 3 finishes the activity five seconds later.
 */
package com.alvilin.launcher.splashscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.widget.RecycleSafeBitmapDrawable;
import com.alvilin.launcher.appdownload.SplashCallback;
import com.alvilin.launcher.appdownload.SplashImageHelper;

public class SplashWorker implements SplashLifecycle, SplashCallback {
	private final Context context;
	final SplashView view;
	volatile boolean ready;
	volatile boolean mainJumped;
	private Bitmap image;
	int showTime = 3000;
	private String source = "default";
	@SuppressLint("HandlerLeak")
	final Handler handler = new SplashHandler(this);

	public SplashWorker(Context c, SplashView view) {
		context = c;
		this.view = view;
	}
	public void onResume() {
		LogUtil.d("SplashWorker", "onResume ");
		handler.sendEmptyMessageDelayed(5, 7000);
	}
	/**
	 * Also drops every pending message, so after a jump at 2 s neither message 4 nor the
	 * seven-second fallback fires.
	 */
	final synchronized void tryJumpToMain() {
		if (ready && !mainJumped) {
			mainJumped = true;
			view.jumpToMain();
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(3, 5000);
			view.statistic("56dd4320a310b195a187dcd7", source);
		}
	}
	final void showSplashImage() {
		// Also runs with a null image when the source is error.
		if (image != null || StringUtil.isEquals(source, "error")) {
			ImageView imgSplash = view.getImageView();
			imgSplash.setImageDrawable(new RecycleSafeBitmapDrawable(context
					.getResources(), image));
			handler.sendEmptyMessageDelayed(2, showTime);
			handler.sendEmptyMessageDelayed(4, 5000);
		}

	}
	public void loadConfig() {
		OnlineParamsLoader.readParamConfig(new SplashConfigParser(this,
				"splash_config"));
		// Shows the image at once only if onImageReady has already delivered an image or an error.
		showSplashImage();
	}
	public void onStop() {
		LogUtil.d("SplashWorker", "onStop ");
	}
	public void saveFirstSignIn(boolean isFirstSign) {
		SplashImageHelper.preloadSplash(context, this, isFirstSign);
	}
	public void release() {
		try {
			if (image != null && !image.isRecycled()) {
				image.recycle();
				image = null;
			}
			handler.removeCallbacksAndMessages(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
	public synchronized void onImageReady(Bitmap image, String source) {
		this.source = source;
		this.image = image;
		// show splash image when image ready
		handler.sendEmptyMessage(1);
	}
}
