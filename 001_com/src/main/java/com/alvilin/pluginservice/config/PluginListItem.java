/*
 * Gson model of one plugin list entry: a name, a default plugin entry and a map from key to
 * minimum version.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PluginListItem
{
  @SerializedName("default")
  private DefaultPlugin defaultPlugin;
  @SerializedName("name")
  private String name;
  @SerializedName("version")
  private Map<String, Integer> version;
  
  /**
   * Returns 0 when the map is absent, lacks the key or holds null for it; with {"a":3}, "a" gives
   * 3 and "b" gives 0.
   */
  public int getMinVersion(String key)
  {
    Map<String, Integer> version = this.version;
    if ((version != null) && (version.containsKey(key)))
    {
      Integer value = this.version.get(key);
      if (value != null) {
        return value;
      }
    }
    return 0;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  @Override
  public String toString()
  {
    return "PluginListItem [name=" + this.name + ", minVersion=" + this.version + ", defaultPlugin=" + this.defaultPlugin + "]";
  }
  
  public DefaultPlugin getDefaultPlugin()
  {
    return this.defaultPlugin;
  }
}
