/*
 * Lazily builds one shared caching-server object by reflectively instantiating a class loaded from
 * the "player_400" plug-in. If that attempt yields no class or throws, it falls back to the same
 * class from the default plug-in. getInstance guards creation with double-checked locking, create
 * tries the installed plug-in first, and createDefault is the fallback; both read
 * ApplicationInfo.sContext, so it must be set beforehand.
 */
package com.alvilin.plugincenter.livevideo.videoplayer;

import android.content.Context;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.plugincenter.PluginCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudCachingServerFactory {

	/**
	 * Key requested from the plug-in loader and then looked up in the returned class map.
	 */
	private static final String KEY_SERVERS_CLASS_NAME = "server_class_name";
	private static AbstractCloudCachingServer instance;
	
	public static AbstractCloudCachingServer getInstance() {
		if (instance == null) {
			synchronized (AbstractCloudCachingServer.class) {
				if (instance == null) {
					// A null result leaves instance unset, so the next call tries creation again.
					instance = create();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 从插件创建缓存服务，失败时使用默认插件
	 */
	private static AbstractCloudCachingServer create() {
		AbstractCloudCachingServer cachingServer = null;
		try {
			List<String> classNames = new ArrayList<String>();
			classNames.add(KEY_SERVERS_CLASS_NAME);
			Map<String, Class<?>> classMap = PluginCenter.loadPluginClasses(ApplicationInfo.sContext, "player_400", classNames);
			if (!CollectionUtil.isEmpty(classMap)) {
				Class<?> cls = classMap.get(KEY_SERVERS_CLASS_NAME);
				if (cls != null) {
					// The class needs a public constructor taking a Context; otherwise the
					// exception is caught and the default plug-in is tried.
					cachingServer = (AbstractCloudCachingServer) cls.getConstructor(new Class<?>[]{Context.class}).newInstance(ApplicationInfo.sContext);
					if (cachingServer != null) {
						return cachingServer;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return createDefault();
	}
	
	private static AbstractCloudCachingServer createDefault() {
		try {
			List<String> classNames = new ArrayList<String>();
			classNames.add(KEY_SERVERS_CLASS_NAME);
			Map<String, Class<?>> classMap = PluginCenter.loadDefaultPluginClasses(ApplicationInfo.sContext, "player_400", classNames);
			if (!CollectionUtil.isEmpty(classMap)) {
				Class<?> cls = classMap.get(KEY_SERVERS_CLASS_NAME);
				if (cls != null) {
					return (AbstractCloudCachingServer) cls.getConstructor(new Class<?>[]{Context.class}).newInstance(ApplicationInfo.sContext);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Reached when the default plug-in also fails or lacks the class.
		return null;
	}
}
