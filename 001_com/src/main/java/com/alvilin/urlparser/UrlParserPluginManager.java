/*
 * Loads URL parser plugins from dex files in the app's private "dexes" directory and keeps their
 * optimized output in "opt_dexes" through DexClassLoader. getParser keeps one instance per plugin
 * name in a static map. It reloads when a different version is asked for, downloading the
 * versioned file from the configured URL-parse domain if it is absent. getHeaderTailerParser and
 * getVideoThirdParser load plugins whose file names come from PluginConfig. On failure they delete
 * the plugin files, video_plugin_config.json and the stored name, then return the built-in default
 * parser.
 */
package com.alvilin.urlparser;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvilin.common.util.FileUtils;
import com.alvilin.base.util.Logger;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.util.ConfigUtils;
import com.alvilin.launcher.util.PluginConfig;
import com.alvilin.livevideo.ApiConfig;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class UrlParserPluginManager 
{
	/**
	 * Keyed by plugin name only, so just one version per name is held; asking for another version
	 * replaces it.
	 */
	private static final Map<String, AbstractParser> parserCache = new HashMap<String, AbstractParser>();
	
	private UrlParserPluginManager()
	{
		
	}
	
	
	public static AbstractParser getParser(Context context, String pluginName, int version)
	{
		
		AbstractParser parser = parserCache.get(pluginName);
		// For example, if version 2 is cached and version 3 is asked for, a reload runs. If that
		// reload throws, the cached version-2 parser is still returned, or null when nothing was
		// cached.
		if(parser == null || parser.getVersion() != version)
		{
			try
			{
				Class<? extends AbstractParser> cls = loadParserClass(context, pluginName, version);
				// The plugin class must have a public constructor that takes an int version.
				Constructor<? extends AbstractParser> cst = cls.getConstructor(Integer.TYPE);
				parser = cst.newInstance(version);
				parserCache.put(pluginName, parser);
			} 
			catch (Exception e) {
				try {
					//删除dex文件
					File dex = new File(context.getDir("dexes", 0), pluginName + version + ".dex");
					File odex = new File(context.getDir("opt_dexes", 0), pluginName + version + ".dex");
					if(dex.exists())
					{
						Logger.d("UrlParse", "delete invalid file :" + dex);
						dex.delete();
					}
					if(odex.exists())
					{
						Logger.d("UrlParse", "delete invalid file :" + odex);
						odex.delete();
					}
				} catch (Exception e2) {
					
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
			
		}
		return parser;
	}
	
	private static Class<? extends AbstractParser> loadParserClass(Context context, String pluginName, int counts) throws MalformedURLException, 
			IOException, ClassNotFoundException
	{
		File dexesDir = context.getDir("dexes", 0);
		File dexesOut = context.getDir("opt_dexes", 0);
		File dex = new File(dexesDir, pluginName + counts + ".dex");
		
		String dexPath = dex.getAbsolutePath();
		Logger.d("UrlParse", "loading Parser ...");
		if (!dex.exists())
		{
			Logger.d("UrlParse", "dex not exists.......");
			// The download path has no version: it is the "urlparse_domain" setting, or
			// ApiConfig.URLPARSE_DOMAIN, plus "/plugins/" + name + ".dex". The file is still saved
			// under the versioned name.
			FileUtils.copyStream(UrlParseUtils.url2InputStream(String.format(ConfigUtils.getString(context, "urlparse_domain", ApiConfig.URLPARSE_DOMAIN) 
					+ "/plugins/%s.dex", pluginName)), 
					new FileOutputStream(dexPath));
			if(dex.exists())
			{
				Logger.d("UrlParse", "dex is exists delete old dex.....");
				SharedPreferences pref =context.getSharedPreferences("plugin_version_pref", Context.MODE_PRIVATE);
				// plugin_version_pref holds the last downloaded version per name, or -1 if there
				// is none. For example, with old 2 and new 3, Foo2.dex is deleted from both
				// directories and 3 is stored.
				int old = pref.getInt(pluginName, -1);
				if(old != counts && old != -1)
				{//version 不一致，要删除以前的旧插件，不然会占用space
					try
					{
						File oldDex = new File(dexesDir, pluginName + old + ".dex");
						File oldOdex = new File(dexesOut, pluginName + old + ".dex");
						if(oldDex.exists())
						{
							Logger.d("UrlParse", "delete file :" + oldDex);
							oldDex.delete();
						}
						if(oldOdex.exists())
						{
							Logger.d("UrlParse", "delete file :" + oldOdex);
							oldOdex.delete();
						}
					}
					finally
					{
						pref.edit().putInt(pluginName, counts).commit();
					}
				}
				// Records this version whether or not an older one was removed.
				pref.edit().putInt(pluginName, counts).commit();
			}
		}
		DexClassLoader classLoader = new DexClassLoader(dexPath, 
				context.getDir("opt_dexes", 0).getAbsolutePath(), null, 
				context.getClassLoader());
		
		@SuppressWarnings("unchecked")
		Class<? extends AbstractParser> defaultParserClass = 
				(Class<? extends AbstractParser>) classLoader.loadClass(pluginName);
		return defaultParserClass;
	}
	
	/**
	 * 取得视频头和尾解析插件
	 */
	public static AbstracHeaderTailerParser getHeaderTailerParser(Context context)
	{
		String plugin = null;
		try 
		{
			File dexesDir = context.getDir("dexes", 0);
			plugin = PluginConfig.getHeaderTailerPluginName(context);
			File dex = null;
			Class<? extends AbstracHeaderTailerParser> cls = null;
			// The configured name is a file name; removing ".dex" gives the class name, so
			// "a.b.Foo.dex" loads class "a.b.Foo".
			if(!StringUtils.isEmpty(plugin))
			{
				dex = new File(dexesDir, plugin);
			}
			if(dex != null && dex.exists())
			{
				Logger.d("UrlParse", "load plugin AbstracHeaderTailerParser @@@@@@" + plugin);
				DexClassLoader classLoader = new DexClassLoader(dex.getAbsolutePath(), 
						context.getDir("opt_dexes", 0).getAbsolutePath(), null, 
						context.getClassLoader());
				cls = 
						(Class<? extends AbstracHeaderTailerParser>) classLoader.loadClass(plugin.replace(".dex", ""));
			}
			if(cls != null)
			{
				// Header/trailer plugins need a public no-argument constructor.
				Constructor<? extends AbstracHeaderTailerParser> cst = 
						(Constructor<? extends AbstracHeaderTailerParser>) cls.getConstructor();
				return cst.newInstance();
			}
		} 
		catch (Exception e)
		{
			// After this cleanup no plugin name is configured, so later calls return the default
			// until a new name is set.
			deleteInvalidPluginFile(context, plugin);
			File configFile = context.getFileStreamPath("video_plugin_config.json");
			FileUtils.deleteFile(configFile);
			PluginConfig.setHeaderTailerPluginName(context, "");
			e.printStackTrace();
			//使用默认的解析策略
			return new DefaultHeaderTailerParser();
		}
		//使用默认的解析策略
		return new DefaultHeaderTailerParser();
	}
	
	public static AbstractParser getVideoThirdParser(Context context)
	{
		String plugin = null;
		try 
		{
			File dexesDir = context.getDir("dexes", 0);
			plugin = PluginConfig.getThirdParserPluginName(context);
			File dex = null;
			Class<? extends AbstractParser> cls = null;
			if(!StringUtils.isEmpty(plugin))
			{
				dex = new File(dexesDir, plugin);
			}
			if(dex != null && dex.exists())
			{
				Logger.d("UrlParse", "load plugin third AbstractParser @@@@" + plugin);
				DexClassLoader classLoader = new DexClassLoader(dex.getAbsolutePath(), 
						context.getDir("opt_dexes", 0).getAbsolutePath(), null, 
						context.getClassLoader());
				cls = 
						(Class<? extends AbstractParser>) classLoader.loadClass(plugin.replace(".dex", ""));
			}
			if(cls != null)
			{
				Constructor<? extends AbstractParser> cst = 
						(Constructor<? extends AbstractParser>) cls.getConstructor(Integer.TYPE);
				return cst.newInstance(0);
			}
		} 
		catch (Exception e)
		{
			// Clears the same config file as the header/trailer path, then resets only the
			// third-party name.
			deleteInvalidPluginFile(context, plugin);
			File configFile = context.getFileStreamPath("video_plugin_config.json");
			FileUtils.deleteFile(configFile);
			PluginConfig.setThirdParserPluginName(context, "");
			e.printStackTrace();
			//使用默认的解析策略
			return new DefaultThirdUrlParser(0);
		}
		//使用默认的解析策略
		return new DefaultThirdUrlParser(0);
	}
	
	/**
	 * 删除已下载的无效plugin插件文件
	 */
	public static void deleteInvalidPluginFile(Context context, String plugin)
	{
		try
		{
			// The name is used as the file name in both directories; it stays null when reading
			// the config failed, and that case is skipped.
			if(!StringUtils.isEmpty(plugin))
			{
				File dex = new File(context.getDir("dexes", 0), plugin);
				File odex = new File(context.getDir("opt_dexes", 0), plugin);
				if(dex.exists())
				{
					Logger.log("UrlParse", "delete invalid file :" + dex);
					dex.delete();
				}
				if(odex.exists())
				{
					Logger.log("UrlParse", "delete invalid file :" + odex);
					odex.delete();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
