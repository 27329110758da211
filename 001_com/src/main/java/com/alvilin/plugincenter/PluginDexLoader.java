package com.alvilin.plugincenter;

import android.content.Context;

import com.alvilin.base.util.StringUtil;
import com.alvilin.plugincenter.service.updater.model.PluginInfo;
import com.alvilin.pluginservice.config.PluginListItem;

import app.plugin.PluginManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the classes a plug-in names under the given property keys (a player plug-in's
 * "sources_class_name", "player_class_name"): from the copy the plug-in service downloaded, or,
 * as the fallback, from the copy bundled with the app (plugin_list.json's "default").
 */
public final class PluginDexLoader {

    public static Map<String, Class<?>> loadClasses(Context context, String plugin, List<String> keys) throws ClassNotFoundException {
        Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
        PluginInfo config = PluginManager.getPluginInfoFromPrefs(context, plugin);
        if (config != null && config.getJarTask() != null && PluginManager.isAllPluginsReady(context, config)) {
            File jar = new File(config.getJarTask().getPath());
            ClassLoader loader = new DexClassLoader(jar.getAbsolutePath(), context.getDir("odex", Context.MODE_PRIVATE).getAbsolutePath(),
                    jar.getParent(), context.getClassLoader());
            for (String key : keys) {
                if (StringUtil.isNotEmpty(config.getProperty(key))) {
                    classes.put(key, loader.loadClass(config.getProperty(key)));
                }
            }
        }
        return classes;
    }

    public static Map<String, Class<?>> loadClassesFallback(Context context, String plugin, List<String> keys) throws ClassNotFoundException {
        Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
        PluginListItem item = PluginManager.getPluginInfos().get(plugin);
        Class<?> entry = PluginManager.loadDefaultClass(context, plugin);
        if (item != null && entry != null) {
            for (String key : keys) {
                String name = item.getDefaultPlugin().getProperty(key);
                if (StringUtil.isNotEmpty(name)) {
                    classes.put(key, entry.getClassLoader().loadClass(name));
                }
            }
        }
        return classes;
    }
}
