/*
 * Loads a set of image URLs through the shared MetroImageLoader and tells a listener when all of
 * them have finished. The constructor keeps the distinct non-empty URLs in pendingUrls, start()
 * requests each one with this object as the callback, and each completion removes its URL; once
 * the set is empty the listener fires. A single failure drops the listener, so completion is then
 * never reported.
 */
package com.alvilin.launcher.app;

import android.graphics.Bitmap;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.image.ImageLoader;
import com.alvilin.image.MetroImageLoader;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class MetroImagePreloader implements ImageLoader.LoadListener {
	
	/**
	 * Read and changed by the loader callbacks, which synchronize on this object.
	 */
	private final Set<String>	pendingUrls;
	private PreloadListener		listener;
	private long startTime;
	
	public MetroImagePreloader(Collection<String> urls, PreloadListener l) {
		pendingUrls = new HashSet<String>();
		if (CollectionUtil.isNotEmpty(urls)) {
			for (String url : urls) {
				if (StringUtil.isNotEmpty(url)) {
					pendingUrls.add(url);
				}
			}
		}
		
		this.listener = l;
	}

	public final void start() {
		
		LogUtil.d("MetroImagePreloader", "start preload, size = " + pendingUrls.size());
		
		startTime = System.currentTimeMillis();
		
		// With nothing to load, no request is made and the listener is never called.
		if (pendingUrls.isEmpty()) {
			return;
		}
		
		// A copy is iterated so completion callbacks, which remove from pendingUrls, cannot
		// disturb the loop.
		Set<String> copy = new HashSet<String>(pendingUrls);
		
		for (String url : copy) {
			if (StringUtil.isNotEmpty(url)) {
				MetroImageLoader.getInstance().loadImage2(url, this);
			}
		}
	}

	@Override
	public final synchronized void onLoadFailed(String url) {
		LogUtil.d("MetroImagePreloader", "load failed " + url);
		listener = null;
	}

	@Override
	public final synchronized void onLoadComplete2(String url, Bitmap bitmap) {
		pendingUrls.remove(url);
		
		LogUtil.d("MetroImagePreloader", "load complete " + pendingUrls.size());
		
		if (pendingUrls.isEmpty() && listener != null) {
			listener.onLoadComplete();
			
			LogUtil.d("MetroImagePreloader", "load all complete, time = " + (System.currentTimeMillis() - startTime));
		}
	}
	
	public static interface PreloadListener {
		public void onLoadComplete();
	}
}
