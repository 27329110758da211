/*
 * Gson-mapped plugin list entry with a name, per-key minimum versions and a default plugin.
 * Lookups on the version map fall back to 0, so callers get a number even when the map, the key or
 * its value is missing.
 */
package com.alvilin.pluginservice.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.pluginservice.config.DefaultPlugin;

import java.util.Map;

public final class PluginListItem {

    @SerializedName("name")
    private String name;
    @SerializedName("version")
    private Map<String, Integer> minVersions;
    @SerializedName("default")
    private DefaultPlugin defaultPlugin;

    public final String getName() {
        return name;
    }

    /**
     * Returns 0 when the map is null, the key is absent or the key maps to null. For example, with
     * the map {"x": 5}, "x" gives 5 and "y" gives 0.
     */
    public final int getMinVersion(String apkVersion) {
        Integer version = 0;
        if (minVersions != null && minVersions.containsKey(apkVersion)) {
            version = minVersions.get(apkVersion);
        }
        // The null check also covers a key that Gson mapped to a JSON null, which would otherwise
        // throw when unboxed.
        return version == null ? 0 : version;
    }

    public final DefaultPlugin getDefaultPlugin() {
        return defaultPlugin;
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PluginListItem [")
            .append("name=").append(name).append(", ")
            .append("minVersion=").append(minVersions).append(", ")
            .append("defaultPlugin=").append(defaultPlugin)
            .append("]");
        return buffer.toString();
    }
}
