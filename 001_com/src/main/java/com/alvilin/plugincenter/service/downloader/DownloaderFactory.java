/*
 * Keeps one lazily built downloader per process. It loads the alvilin_bt_downloader class from the
 * plugin first and from PluginManager.loadDefaultClass as a fallback, and calls create() on the
 * new instance before returning it. Both methods synchronize on the class, so concurrent callers
 * share one construction; when no class is found nothing is cached and later calls try again.
 */
package com.alvilin.plugincenter.service.downloader;

import android.content.Context;

import app.plugin.PluginManager;

import java.lang.reflect.Constructor;

public final class DownloaderFactory {
	
	private static AbstractDownloader instance = null;
	
	public static synchronized AbstractDownloader getDownloader(Context context) {
		try {
			if (instance != null) {
                return instance;
            }
			Class<?> clazz = PluginManager.loadPluginClass(context, "alvilin_bt_downloader");
			if (clazz != null) {
 				Constructor<?> constructor = clazz.getConstructor(new Class[]{Context.class});
				instance = (AbstractDownloader) constructor.newInstance(new Object[]{context});
			 	if (instance != null) {
					instance.create();
					return instance;
				}
				
			} 
		}
		catch(Throwable e) {
			e.printStackTrace();
			// Clearing instance matters when create() throws after the assignment; without it, the
			// fallback's null check would return that half-initialised downloader.
			instance = null;
		}
		return getFallbackDownloader(context);
	}
	
	private static synchronized AbstractDownloader getFallbackDownloader(Context context) {
		try {
			if (instance != null) {
                return instance;
            }
			Class<?> clazz = PluginManager.loadDefaultClass(context, "alvilin_bt_downloader");
			if (clazz != null) {
 				Constructor<?> constructor = clazz.getConstructor(new Class[]{Context.class});
				instance = (AbstractDownloader) constructor.newInstance(new Object[]{context});
			 	if (instance != null) {
					instance.create();
					return instance;
				}
				
			} 
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
}
