package com.alvilin.plugincenter.service.updater.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A plugin as the updater describes it and stores it, as JSON, in the "plugin_info" preferences
 * under its name: its properties (e.g. "class_name") and its files (tasks).
 */
public class PluginInfo implements Comparable<PluginInfo> {
    @SerializedName("name")
    private String pluginName;

    @SerializedName("priority")
    private int priority;

    @SerializedName("properties")
    private Map<String, String> properties;

    @SerializedName("file_list")
    private List<PluginUpdateTask> tasks;

    public String getPluginName() {
        return pluginName;
    }

    public String getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /** The plugin's files; empty, never null. */
    public List<PluginUpdateTask> getTasks() {
        return tasks == null ? new ArrayList<PluginUpdateTask>() : tasks;
    }

    /** The class file (.jar or .dex) of the plugin, or null. */
    public PluginUpdateTask getJarTask() {
        for (PluginUpdateTask task : getTasks()) {
            String name = task == null ? null : task.getName();
            if (name != null && (name.endsWith("jar") || name.endsWith("dex"))) {
                return task;
            }
        }
        return null;
    }

    /** The task the plugin is identified by: its class file. */
    public PluginUpdateTask getTask() {
        return getJarTask();
    }

    /** The native library (.so) of the plugin, or null. */
    public PluginUpdateTask getSoTask() {
        for (PluginUpdateTask task : getTasks()) {
            String name = task == null ? null : task.getName();
            if (name != null && name.endsWith("so")) {
                return task;
            }
        }
        return null;
    }

    /** Links the tasks to this plugin and places files without a path in the app's dir. */
    public void init(Context context, String dir) {
        File destDir = context.getDir(dir, Context.MODE_PRIVATE);
        for (PluginUpdateTask task : getTasks()) {
            if (task != null) {
                task.setPlugin(this);
                if (task.getPath() == null || task.getPath().trim().isEmpty()) {
                    task.setPath(new File(destDir, task.getName()).getAbsolutePath());
                }
            }
        }
    }

    /**
     * Compares with the installed plugin (null when none): a file that the installed one lacks or
     * holds in an older version is marked for update.
     */
    public void setPlugin(PluginInfo installed) {
        for (PluginUpdateTask task : getTasks()) {
            if (task == null) {
                continue;
            }
            boolean update = true;
            if (installed != null) {
                for (PluginUpdateTask old : installed.getTasks()) {
                    if (old != null && task.getName() != null && task.getName().equals(old.getName())
                            && task.getVersion() <= old.getVersion()) {
                        update = false;
                        break;
                    }
                }
            }
            task.setUpdating(update);
        }
    }

    /** True while some file is marked for update (not yet downloaded and installed). */
    public boolean isReady() {
        for (PluginUpdateTask task : getTasks()) {
            if (task != null && task.isUpdating()) {
                return true;
            }
        }
        return false;
    }

    /** Records this plugin as installed, for PluginManager to load it. */
    public void install(Context context) {
        context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE)
                .edit().putString(pluginName, new Gson().toJson(this)).commit();
    }

    /** Lower priority values are updated first. */
    @Override
    public int compareTo(PluginInfo another) {
        return another == null ? 1 : priority - another.priority;
    }
}
