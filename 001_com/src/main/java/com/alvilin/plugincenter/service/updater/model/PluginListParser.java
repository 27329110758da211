package com.alvilin.plugincenter.service.updater.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one plugin list (a JSON array of plugins, as a super-config entry names it): each plugin's
 * files are placed in the app dir the entry gives, compared with the installed plugin, and
 * the plugins with a file to update are returned.
 */
public class PluginListParser {
    private List<PluginInfo> plugins;
    private final String dir;

    public PluginListParser(Context context, String content, String dir) {
        this.dir = dir;
        try {
            plugins = new Gson().fromJson(content, new TypeToken<List<PluginInfo>>() {}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public List<PluginInfo> parse(Context context) {
        List<PluginInfo> list = new ArrayList<PluginInfo>();
        if (plugins == null) {
            return list;
        }
        for (PluginInfo info : plugins) {
            if (info == null || info.getPluginName() == null) {
                continue;
            }
            info.init(context, dir);
            info.setPlugin(PluginManager.getPluginInfoFromPrefs(context, info.getPluginName()));
            if (info.isReady()) {
                list.add(info);
            }
        }
        return list;
    }
}
