/*
 * Deletes the files or directories named by clean tasks, at most once per task id. Each task with
 * a task id and a path is checked against its own clean condition and a per-task marker reached
 * through the stored Android context, and then the marker is set.
 */
package com.alvilin.pluginservice.cleaner;

import android.content.Context;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.pluginservice.marker.CleanMarker;
import com.alvilin.pluginservice.config.ClearConfigItem;

import java.io.File;
import java.util.List;

public final class DataCleaner {

    private Context context;

    public DataCleaner(Context context) {
        this.context = context;
    }

    public final void clean(List<ClearConfigItem> clearConfigItems) {
        if (CollectionUtil.isEmpty(clearConfigItems)) {
            return;
        }

        for (ClearConfigItem item : clearConfigItems) {
            if (item == null) {
                continue;
            }

            if (item == null || StringUtil.isEmpty(item.getTaskId()) || StringUtil.isEmpty(item.getPath())) {
                LogUtil.d("DataCleaner", "ClearConfigItem is null or illegal, do nothing and return.");
                continue;
            }

            File file = new File(item.getPath());
            if (file.exists() && item.shouldClean(file)) {
                // The marker check comes after the condition check, so a task already marked as
                // cleaned leaves its path untouched even when the condition still holds.
                if (!CleanMarker.isCleaned(context, item.getTaskId())) {
                    FileUtil.deleteDirsAndFiles(file);
                }
            }
            // The marker is set whether or not anything was deleted, including when the path does
            // not exist. A later run therefore skips deletion for that task id.
            CleanMarker.markCleaned(context, item.getTaskId());
        }
    }
}
