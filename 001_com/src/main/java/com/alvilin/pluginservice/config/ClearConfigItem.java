/*
 * Gson model of one data-clean rule, with shouldClean deciding whether a given file matches it. A
 * directory needs only a supported client version. A file must also match md5 when one is set, and
 * have a modify stamp that either equals lastModify or falls within the start/end window.
 */
package com.alvilin.pluginservice.config;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;

import java.io.File;

public class ClearConfigItem
{
  @SerializedName("task_id")
  private String taskId;
  @SerializedName("path")
  private String path;
  @SerializedName("md5")
  private String md5;
  @SerializedName("last_modify")
  private String lastModify;
  @SerializedName("modify_start_time")
  private String modifyStartTime;
  @SerializedName("modify_end_time")
  private String modifyEndTime;
  @SerializedName("min_client_version")
  private int minClientVersion;
  @SerializedName("max_client_version")
  private int maxClientVersion;
  
  // A max version of 0 means no upper bound
  private boolean isVersionSupported()
  {
    // Example: client version 120 with min 100 and max 0 passes; with max 110 it fails. A min
    // absent from the JSON stays 0 and allows every version.
    return (ApplicationInfo.getsVersionCodeInt() >= this.minClientVersion)
        && ((this.maxClientVersion == 0) || (ApplicationInfo.getsVersionCodeInt() <= this.maxClientVersion));
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public String getTaskId()
  {
    return this.taskId;
  }
  
  @Override
  public String toString()
  {
    return "ClearConfigItem [taskId=" + this.taskId + ", path=" + this.path + ", md5=" + this.md5 + ", lastModify=" + this.lastModify + ", modifyStartTime=" + this.modifyStartTime + ", modifyEndTime=" + this.modifyEndTime + ", minClientVersion=" + this.minClientVersion + ", maxClientVersion=" + this.maxClientVersion + "]";
  }
  
  /**
   * A null or missing file gives false. An empty md5 skips the checksum, which is compared
   * case-insensitively.
   */
  public boolean shouldClean(File file)
  {
    boolean result = false;
    if ((file != null) && (file.exists()))
    {
      if (file.isDirectory()) {
        return isVersionSupported();
      }
      if ((StringUtil.isEmpty(this.md5)) || (this.md5.equalsIgnoreCase(Md5Util.getMD5StringOfFile(file))))
      {
        boolean inModifyRange;
        if (file.exists())
        {
          long lastModified = file.lastModified();
          // An exact match with lastModify, after DateTimeUtil formatting and ignoring case, skips
          // the window check.
          if (!DateTimeUtil.formatFileModifyDate(lastModified).equalsIgnoreCase(this.lastModify))
          {
            // An empty start gives 0, and an empty end gives 0, meaning no upper bound, so with
            // neither set every file passes this step.
            long startTime = !StringUtil.isEmpty(this.modifyStartTime) ? DateTimeUtil.parseDate(this.modifyStartTime).getTime() : 0L;
            long endTime;
            if (!StringUtil.isEmpty(this.modifyEndTime)) {
              endTime = DateTimeUtil.parseDate(this.modifyEndTime).getTime();
            } else {
              endTime = 0L;
            }
            // In range when start <= lastModified and either end is 0 or lastModified <= end; with
            // start 1000 and end 2000, 1500 passes and 2500 fails.
            inModifyRange = !((lastModified < startTime) || ((endTime != 0L) && (lastModified > endTime)));
          }
          else
          {
            inModifyRange = true;
          }
        }
        else
        {
          inModifyRange = false;
        }
        if ((inModifyRange) && (isVersionSupported())) {
          result = true;
        }
      }
    }
    return result;
  }
}
