/*
 * Holds one lazily created carousel parser and one video parser in static fields, each paired with
 * a BridgeCallback, and forwards JSON commands to them. When a plugin config is stored for the
 * type, a parser is first loaded from a downloaded jar through DexClassLoader; otherwise it comes
 * from PluginManager's default class. When the jar path yields no parser, the config is deleted,
 * an exception also deletes the jar and dex files, and MESSAGE_PLUGIN_LOAD_ERROR goes to that
 * type's callback before the fallback. A callback is stored and attached either on load or at
 * once, and release sends COMMAND_RELEASE and drops the instance.
 */
package com.alvilin.plugincenter.parsers;

import android.content.Context;
import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import app.plugin.PluginManager;
import com.alvilin.plugincenter.service.updater.model.PluginInfo;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ParseManager {
	private static AbstractParser videoParser;
	private static AbstractParser.BridgeCallback videoCallback;

	private static AbstractParser carouselParser;
	private static AbstractParser.BridgeCallback carouselCallback;

	public static void setCarouselCallback(AbstractParser.BridgeCallback callback) {
		try {
			carouselCallback = callback;
			if (carouselParser != null) {//设置插件的回调监听对象
				carouselParser.setBridgeCallback(carouselCallback);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void setVideoCallback(AbstractParser.BridgeCallback callback) {
		try {
			videoCallback = callback;
			if (videoParser != null) {
				videoParser.setBridgeCallback(videoCallback);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The callback is cleared first, so a later reload starts with no callback until one is set
	 * again; the field is nulled only after executeTask returns, so an exception there keeps the
	 * old instance.
	 */
	public static void releaseCarouselParser() {
		try {
			carouselCallback = null;
			JSONObject result = new JSONObject();
			result.put(AbstractParser.KEY_COMMAND, AbstractParser.COMMAND_RELEASE);
			if (carouselParser != null) {
				carouselParser.executeTask(result);
				carouselParser = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void releaseVideoParser() {
		try {
			videoCallback = null;
			JSONObject result = new JSONObject();
			result.put(AbstractParser.KEY_COMMAND,
					AbstractParser.COMMAND_RELEASE);
			if (videoParser != null) {
				videoParser.executeTask(result);
				videoParser = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A null in makes put throw, and the catch turns that into null; any KEY_COMMAND already in it
	 * is overwritten with COMMAND_PARSE_TV.
	 */
	public static JSONObject parseTv(Context context, JSONObject in) {
		try {
			AbstractParser parser = getCarouselParser(context);//获取轮播的插件
			if (parser != null) {
				in.put(AbstractParser.KEY_COMMAND, AbstractParser.COMMAND_PARSE_TV);
				return parser.executeTask(in);//执行插件的解析轮播
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Synchronized on the class, so concurrent parseTv calls create at most one carousel parser.
	 */
	private static synchronized AbstractParser getCarouselParser(Context context) {
		if (carouselParser == null) {
			carouselParser = loadParser(context, "carousel_root_parser");
			if(carouselParser != null){
				carouselParser.setBridgeCallback(carouselCallback);
			}
		}
		return carouselParser;
	}

	public static JSONObject parseVideo(Context context, JSONObject in) {
		try {
			if (videoParser == null) {
				videoParser = loadParser(context, "video_root_parser");
				if (videoParser != null) {
					videoParser.setBridgeCallback(videoCallback);
				}
			}
			if (videoParser != null && in != null) {
				in.put(AbstractParser.KEY_COMMAND,
						AbstractParser.COMMAND_PARSE_VIDEO);
				return videoParser.executeTask(in);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike parseVideo, this does not attach videoCallback; a later setVideoCallback attaches it.
	 */
	public static void initVideoParser(Context context) {
		if(videoParser == null){
			videoParser = loadParser(context, "video_root_parser");
		}
	}

	/**
	 * Loads the parser the same way as parseVideo, but passes in unchanged, so its KEY_COMMAND is
	 * whatever the caller put there.
	 */
	public static JSONObject executeVideoTask(Context context, JSONObject in) {
		try {
			if (videoParser == null) {
				videoParser = loadParser(context, "video_root_parser");
				if (videoParser != null) {
					videoParser.setBridgeCallback(videoCallback);
				}
			}
			if (videoParser != null && in != null) {
				return videoParser.executeTask(in);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * The downloaded plugin is tried only while a config exists; loadDexParser deletes the config
	 * whenever it returns null, so after one failed load later calls go straight to the local
	 * class.
	 */
	private static AbstractParser loadParser(Context context, String type) {
		AbstractParser parser = null;
		if (PluginManager.getPluginInfoFromPrefs(context, type) != null) {
			parser = loadDexParser(context, type);//加载已经下载好的插件
			Log.i("ParseManager", "getServerRootParser >>>> " + parser);
			if (parser != null) {
				return parser;
			} else {//如果插件为空
				Map<String, Object> event = new HashMap<String, Object>();
				event.put(AbstractParser.KEY_MESSAGE_TYPE,
						AbstractParser.MESSAGE_PLUGIN_LOAD_ERROR);//处理加载异常的情况
				event.put(AbstractParser.KEY_PLUGIN_TAG, type);
				if ("carousel_root_parser".equals(type)) {
					if(carouselCallback != null){
						carouselCallback.messageEvent(event);
					}
				} else if ("video_root_parser".equals(type)) {
					if(videoCallback != null){
						videoCallback.messageEvent(event);
					}
				}
			}
		}
		parser = loadLocalParser(context, type);//加载本地插件
		return parser;
	}

	private static AbstractParser loadDexParser(Context context, String type) {
		File jar = null;
		File odex = null;
		try {
			PluginInfo config = PluginManager.getPluginInfoFromPrefs(context, type);
			// A stored config, PluginManager.isAllPluginsReady and a jar task must all hold;
			// otherwise control falls through to the config deletion below.
			if (config != null && PluginManager.isAllPluginsReady(context, config) && config.getJarTask() != null) {//之前配置的插件
				String path = config.getJarTask().getPath();//配置插件的路径
				if (!StringUtil.isEmpty(path)) {
					jar = new File(path);
					// Names the optimized file after the jar with ".jar" replaced by ".dex", so
					// "p.jar" becomes "p.dex" in the app-private odex directory; here it is only
					// deleted on failure.
					odex = new File(context.getDir("odex", Context.MODE_PRIVATE), config.getJarTask().getName().replace(".jar",
								".dex"));
					if (jar.exists()) {//进行安装解析插件jar包
						String className = config.getProperty("class_name");
						if (!StringUtil.isEmpty(className)) {
							// Passes the jar, the odex directory for optimized output, the jar's
							// folder as the native library path, and the app class loader as
							// parent, so the plugin resolves AbstractParser from the app.
							DexClassLoader classLoader = new DexClassLoader(jar.getAbsolutePath(),//加载插件并反射创建对象
									context.getDir("odex", Context.MODE_PRIVATE).getAbsolutePath(),
									jar.getParent(), context.getClassLoader());
							Class<?> classz = classLoader.loadClass(className);//加载class到内存
							if (classz != null) {
								// The class must extend AbstractParser and have a public Context
								// constructor, or the resulting exception takes the cleanup path.
								return (AbstractParser) classz.getConstructor(Context.class).newInstance(context);
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			FileUtil.deleteFile(jar);//加载异常时删除jar和dex文件
			FileUtil.deleteFile(odex);
		}
		// Reached on every path that did not return a parser, including unmet preconditions.
		PluginManager.deletePluginConfig(context, type);//删除插件配置
		LogUtil.i("ParseManager", "delete plugin config : " + type);
		return null;
	}

	/**
	 * Returns null when PluginManager has no default class for the type or when instantiation
	 * fails.
	 */
	private static AbstractParser loadLocalParser(Context context, String type) {
		try {
			Class<?> clz = PluginManager.loadDefaultClass(context, type);
			Log.i("ParseManager", "local class >>>> " + clz);
			if (clz != null) {
				AbstractParser parser = (AbstractParser) clz.getConstructor(Context.class)
						.newInstance(context);
				Log.i("ParseManager", "getLocal parser >>>> " + parser);
				return parser;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
}
