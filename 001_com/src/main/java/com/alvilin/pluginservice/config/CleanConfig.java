/*
 * Gson model of the clean config JSON: the clean plugin info and the list of data-clean tasks
 * under their serialized names, each null when its key is absent.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;
import com.alvilin.plugincenter.service.updater.model.PluginInfo;

import java.util.List;

public class CleanConfig
{
  @SerializedName("alvilin_clean_plugin")
  private PluginInfo cleanPlugin;
  @SerializedName("alvilin_clean_task")
  private List<ClearConfigItem> cleanTasks;
  
  public PluginInfo getCleanPlugin()
  {
    return this.cleanPlugin;
  }
  
  public List<ClearConfigItem> getCleanTasks()
  {
    return this.cleanTasks;
  }
  
  @Override
  public String toString()
  {
    return "CleanConfig [cleanTasks=" + this.cleanTasks + ", cleanPlugin=" + this.cleanPlugin + "]";
  }
}
