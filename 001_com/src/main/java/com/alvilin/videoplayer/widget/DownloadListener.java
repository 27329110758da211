/*
 * Callbacks reporting a download task's progress, its failure with an error code, or success with
 * an entity.
 */
package com.alvilin.videoplayer.widget;

import com.alvilin.livevideo.focus.AdvertiseEntity;

public interface DownloadListener {
    public void onDownloadProgress(String taskId, int progress);

    public void onDownloadFailed(String taskId, int errorCode);

    public boolean onDownloadSuccess(AdvertiseEntity entity);
}
