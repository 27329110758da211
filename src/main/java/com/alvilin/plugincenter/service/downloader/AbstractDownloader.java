package com.alvilin.plugincenter.service.downloader;

import android.content.Context;

import java.util.List;

/**
 * Interface of downloader plug-ins. DownloaderFactory builds one through a public (Context)
 * constructor and calls create() before use; updaters hand it tasks and hear back by task name.
 */
public abstract class AbstractDownloader {

    /** A file to fetch. */
    public interface DownloadTask {
        String getName();

        String getMd5();

        String getUrl();

        String getMagnet();

        /** File the HTTP download is written to. */
        String getHttpDownloadPath(Context context);

        /** Directory the BT engine downloads into. */
        String getBtDownloadPath(Context context);
    }

    /** Told the task name once its download ends. */
    public interface DownloadCallback {
        void onDownloadSuccess(String name);

        void onDownloadFailed(String name, int errorCode);
    }

    public abstract void create() throws Throwable;

    public abstract boolean isAvailable() throws Throwable;

    public abstract boolean start(List<? extends DownloadTask> tasks, DownloadCallback callback) throws Throwable;

    public abstract boolean start(DownloadTask task, DownloadCallback callback) throws Throwable;

    public abstract void pause(DownloadTask task) throws Throwable;

    public abstract void pauseAll() throws Throwable;

    public abstract void resume(DownloadTask task) throws Throwable;

    public abstract void resumeAll() throws Throwable;

    public abstract void remove(DownloadTask task) throws Throwable;

    public abstract void removeAll() throws Throwable;

    public abstract void release() throws Throwable;

    public abstract long getProgress(DownloadTask task) throws Throwable;
}
