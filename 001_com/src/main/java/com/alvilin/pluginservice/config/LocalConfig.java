/*
 * Gson model of local settings: an update domain, a download method and two lists of names to
 * ignore. downloadMethod has no getter and appears only in toString.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocalConfig
{
  @SerializedName("config_file_ignore_list")
  private List<String> configFileIgnoreList;
  @SerializedName("download_method")
  private String downloadMethod;
  @SerializedName("single_file_ignore_list")
  private List<String> singleFileIgnoreList;
  @SerializedName("update_domain")
  private String updateDomain;
  
  public List<String> getConfigFileIgnoreList()
  {
    return this.configFileIgnoreList;
  }
  
  public String getUpdateDomain()
  {
    return this.updateDomain;
  }
  
  public List<String> getSingleFileIgnoreList()
  {
    return this.singleFileIgnoreList;
  }
  
  @Override
  public String toString()
  {
    return "LocalConfig [domain=" + this.updateDomain + ", method=" + this.downloadMethod + ", configFileIgnoreList=" + this.configFileIgnoreList + ", singleFileIgnoreList=" + this.singleFileIgnoreList + "]";
  }
}
