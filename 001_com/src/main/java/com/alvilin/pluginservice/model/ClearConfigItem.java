/*
 * Gson-mapped description of one clean task, with a task id, a target path and optional
 * conditions. The path is cleared only when it exists and, for a plain file, its MD5, its
 * modification time and the running client version code all match; a directory only needs the
 * version match. Empty or zero condition fields put no limit on their check.
 */
package com.alvilin.pluginservice.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;

import java.io.File;

public final class ClearConfigItem {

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
    /**
     * A value of 0, the default when the key is absent, sets no lower bound, since any version
     * code of zero or more passes.
     */
    @SerializedName("min_client_version")
    private int minClientVersion;
    /**
     * A value of 0 means no upper bound.
     */
    @SerializedName("max_client_version")
    private int maxClientVersion;

    public final String getTaskId() {
        return taskId;
    }

    public final String getPath() {
        return path;
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ClearConfigItem [")
            .append("taskId=").append(taskId).append(", ")
            .append("path=").append(path).append(", ")
            .append("md5=").append(md5).append(", ")
            .append("lastModify=").append(lastModify).append(", ")
            .append("modifyStartTime=").append(modifyStartTime).append(", ")
            .append("modifyEndTime=").append(modifyEndTime).append(", ")
            .append("minClientVersion=").append(minClientVersion).append(", ")
            .append("maxClientVersion=").append(maxClientVersion)
            .append("]");
        return buffer.toString();
    }

    /**
     * Each condition below returns early or adds to the final conjunction, so the first failed
     * check decides the result.
     */
    public final boolean shouldClear(File file) {
        if (!file.exists()) {
            return false;
        }

        // A directory has no single content hash or relevant timestamp, so only the version range
        // applies to it.
        if (file.isDirectory()) {
            return isVersionInRange();
        }

        // An empty md5 matches any file. Otherwise the file's hash must equal the configured one,
        // ignoring case.
        boolean md5Equal = StringUtil.isEmpty(md5) ||
            md5.equalsIgnoreCase(Md5Util.getMD5StringOfFile(file));
        if (!md5Equal) {
            return false;
        }

        boolean timeInRange = false;
        if (file.exists()) {
            long lastModifiedTimeFile = file.lastModified();
            String lastModifiedTimeConfig = DateTimeUtil
                .formatFileModifyDate(lastModifiedTimeFile);
            // An exact match of the formatted modification date passes at once, and the start/end
            // range is only consulted when it fails. A null lastModify never matches here.
            if (lastModifiedTimeConfig.equalsIgnoreCase(lastModify)) {
                timeInRange = true;
            } else {
                // An empty bound stays 0. If only modify_end_time is set, start remains 0, so any
                // file modified at or before the end passes. If neither bound is set, every file
                // passes.
                long modifyStartTimeLong = 0;
                long modifyEndTimeLong = 0;
                if (!StringUtil.isEmpty(modifyStartTime)) {
                    modifyStartTimeLong = DateTimeUtil.parseDate(modifyStartTime).getTime();
                }
                if (!StringUtil.isEmpty(modifyEndTime)) {
                    modifyEndTimeLong = DateTimeUtil.parseDate(modifyEndTime).getTime();
                }

                // The range is inclusive at both ends, and an end of 0 leaves it open-ended.
                if (lastModifiedTimeFile >= modifyStartTimeLong &&
                    (modifyEndTimeLong == 0 || lastModifiedTimeFile <= modifyEndTimeLong)) {
                    timeInRange = true;
                }
            }
        }

        return md5Equal && timeInRange && isVersionInRange();
    }

    /**
     * For example, with min 100, max 0 and a running version code of 120, the check passes. With
     * max 110 it fails.
     */
    private boolean isVersionInRange() {
        return ApplicationInfo.getsVersionCodeInt() >= minClientVersion &&
                (maxClientVersion == 0 || ApplicationInfo.getsVersionCodeInt() <= maxClientVersion);
    }
}
