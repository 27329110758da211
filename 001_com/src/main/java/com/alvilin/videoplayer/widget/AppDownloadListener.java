package com.alvilin.videoplayer.widget;

import com.alvilin.livevideo.util.VideoPlayAdvertise;

/** What the pause ad view hears of the app download its ad started, by download name. */
public interface AppDownloadListener {
    void onDownloadProgress(String name, int progress);

    void onDownloadFailed(String name, int errorCode);

    boolean onDownloadSuccess(VideoPlayAdvertise ad);
}
