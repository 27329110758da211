/*
 * Gson model of a plugin's default entry: its name, directory, file, class name and a map of
 * string properties.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DefaultPlugin
{
  @SerializedName("class")
  private String className;
  @SerializedName("dir")
  private String dir;
  @SerializedName("file")
  private String file;
  @SerializedName("name")
  private String name;
  @SerializedName("properties")
  private Map<String, String> properties;
  
  public String getClassName()
  {
    return this.className;
  }
  
  public String getDir()
  {
    return this.dir;
  }
  
  public String getFile()
  {
    return this.file;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getProperty(String key)
  {
    // Null when the properties map is absent or has no such key.
    return this.properties == null ? null : this.properties.get(key);
  }
  
  @Override
  public String toString()
  {
    return "DefaultPlugin [name=" + this.name + ", dir=" + this.dir + ", file=" + this.file + ", className=" + this.className + ", properties=" + this.properties + "]";
  }
}
