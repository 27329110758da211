/*
 * Builds Sources descriptors and video players for an integer player type, loading plugin classes
 * on demand. Type 0 always gets a plain Sources. Other types look up a per-type class map in a
 * static cache, which is filled from the plugin named "alvilin_player_" plus the type through
 * PluginDexLoader, with a fallback loader when the first attempt yields nothing. createPlayer asks
 * the Sources whether to use the default player and otherwise builds the cached player class
 * through its Context constructor. Each lookup retries by recursion and reloads the plugin before
 * every retry.
 */
package com.alvilin.plugincenter.livevideo.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.plugincenter.PluginDexLoader;
import com.alvilin.videoplayer.players.DefaultVideoPlayer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayerFactory {

    /**
     * Maps a player type to its classes under "sources_class" and "player_class"; only
     * loadPlayerDex writes entries, and either class in an entry may be null.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Map<String, Class<?>>> playerClassCache = new HashMap<Integer, Map<String, Class<?>>>();
    
    /**
     * Captured once at class initialization and used for plugin loading and the default player,
     * while plugin players receive the caller's context.
     */
    private static Context appContext = ApplicationInfo.sContext;

	/**
	 * 根据Source类型创建对应的Source对象
	 */
    public static Sources getSources(int type) {
        if (type == 0) {
            return new Sources();
        } else {
            // Any non-zero type goes through the plugin cache, with up to three reloads.
            return loadSources(type, 3);
        }
    }
    
	/**
	 * 根据type获取Player类型
	 * 
	 * @param type:播放器类型
	 * @return AbstractVideoPlayer
	 */
    public static AbstractVideoPlayer createPlayer(Context context, int type) {
        Sources sources = getSources(type);
        if (sources != null) {
            // The default player is built with appContext, not with the context argument.
            return !sources.useDefPlayer() ? loadPlayer(context, type, 3)
                    : new DefaultVideoPlayer(appContext);
        }
        return null;
    }
    
    /**
     * With tries = 3 the cache is checked up to four times and the plugin loaded at most three
     * times before a plain Sources is returned.
     */
    private static Sources loadSources(int type, int tries) {
        Sources sources = null;
        if (playerClassCache.containsKey(type)) {
            Map<String, Class<?>> classMap = playerClassCache.get(type);
            if (classMap != null) {
                Class<?> cls = classMap.get("sources_class");
                if (cls != null) {
                    try {
                        // Needs an accessible no-argument constructor; any failure is logged and
                        // falls through to a reload.
                        sources = (Sources) cls.newInstance();
                        if (sources != null) {
                            return sources;
                        }
                    } catch (Exception e) {
                        LogUtil.d("PlayerFactory", "Exception");
                        e.printStackTrace();
                    }
                }
            }
        }
        if (tries <= 0) {
            return new Sources();
        }
        LogUtil.d("PlayerFactory", "try to load player dex, try times = " + tries);
        loadPlayerDex(type);

        // A cached entry whose class fails is not removed, so each retry reloads and overwrites
        // it.
        return loadSources(type, tries - 1);
    }

    /**
     * Same retry pattern as loadSources, but once tries run out it returns null instead of a
     * default.
     */
    private static AbstractVideoPlayer loadPlayer(Context context, int type, int tries) {
        if (playerClassCache.containsKey(type)) {
            Map<String, Class<?>> classMap = playerClassCache.get(type);
            if (classMap != null) {
                Class<?> cls = classMap.get("player_class");
                if (cls != null) {
                    try {
                        // The plugin class must expose a public constructor that takes a Context.
                        Constructor<?> con = cls.getConstructor(Context.class);
                        return (AbstractVideoPlayer) con.newInstance(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (tries <= 0) {
            return null;
        }
        loadPlayerDex(type);
        return loadPlayer(context, type, tries - 1);
    }

    /**
     * Tries the primary loader first and the fallback loader only if that stores nothing; every
     * Throwable is swallowed, so when both attempts fail the cache is left unchanged.
     */
    private static void loadPlayerDex(int type) {
        try {
            // Type 2, for example, loads the plugin named "alvilin_player_2".
            String mainPlayer = "alvilin_player_" + type;
            List<String> methods = new ArrayList<String>();
            methods.add("sources_class_name");
            methods.add("player_class_name");
            Map<String, Class<?>> classMap = PluginDexLoader.loadClasses(appContext, mainPlayer, methods);
            if(!CollectionUtil.isEmpty(classMap)) {
                Class<?> clsSources = classMap.get("sources_class_name"); 
                Class<?> clsPlayer = classMap.get("player_class_name");
                // One non-null class is enough to cache the entry; the other is stored as null,
                // and lookups treat that as a miss.
                if (clsSources != null || clsPlayer != null) {
                    Map<String, Class<?>> cMap = new HashMap<String, Class<?>>();
                    cMap.put("sources_class", clsSources);
                    cMap.put("player_class", clsPlayer);
                    playerClassCache.put(type, cMap);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Same lookup through loadClassesFallback, reached after the primary loader throws,
        // returns an empty map or finds neither class.
        try {
            String mainPlayer = "alvilin_player_" + type;
            List<String> methods = new ArrayList<String>();
            methods.add("sources_class_name");
            methods.add("player_class_name");
            Map<String, Class<?>> classMap = PluginDexLoader.loadClassesFallback(appContext, mainPlayer, methods);
            if(!CollectionUtil.isEmpty(classMap)) {
                Class<?> clsSources = classMap.get("sources_class_name");
                Class<?> clsPlayer = classMap.get("player_class_name");
                if (clsSources != null || clsPlayer != null) {
                    Map<String, Class<?>> cMap = new HashMap<String, Class<?>>();
                    cMap.put("sources_class", clsSources);
                    cMap.put("player_class", clsPlayer);
                    playerClassCache.put(type, cMap);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
