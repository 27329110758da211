/*
 * Gson-mapped clean configuration holding a list of clean tasks and one plugin entry, read from
 * the JSON keys named in the annotations. A field stays null when its key is absent, so callers
 * must handle null from either getter.
 */
package com.alvilin.pluginservice.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.plugincenter.service.updater.plugin.PluginItem;

import java.util.List;

public class CleanConfig {

    @SerializedName("alvilin_clean_task")
    private List<ClearConfigItem> cleanTasks;
    @SerializedName("alvilin_clean_plugin")
    private PluginItem cleanPlugin;

    public final List<ClearConfigItem> getCleanTasks() {
        return cleanTasks;
    }

    public final PluginItem getCleanPlugin() {
        return cleanPlugin;
    }

    /**
     * Nested values print through their own toString, and null fields print as "null".
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CleanConfig [")
            .append("cleanTasks=").append(cleanTasks).append(", ")
            .append("cleanPlugin=").append(cleanPlugin)
            .append("]");
        return buffer.toString();
    }
}
