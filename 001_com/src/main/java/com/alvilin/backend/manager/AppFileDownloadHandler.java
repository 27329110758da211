/*
 * A Handler on the looper it is given that does AppFileDownloadManager's download and bound-app
 * bookkeeping. The message code picks the action, and obj holds an AppItemInfo, an id or path
 * string, or nothing. The cases change the manager's downloadTasks, activeDownloads, appInfoCache
 * and appIdList directly. They store download progress through FileDownloadDbIO and bound apps
 * through AppBindDbIO.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.database.AppBindDbIO;
import app.database.FileDownloadDbIO;
import shared.util.text.helper.LogHelper;

import com.alvilin.backend.OnBindAppCallback;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;

class AppFileDownloadHandler extends Handler {

    final AppFileDownloadManager manager;

    AppFileDownloadHandler(AppFileDownloadManager appFileDownloadManager,
                           Looper looper) {
        super(looper);
        this.manager = appFileDownloadManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // create a download task, resuming from the saved progress if any
                AppItemInfo info = (AppItemInfo) msg.obj;
                // Progress is looked up by info.id. Only a value above zero picks the constructor
                // that resumes.
                int progress = FileDownloadDbIO.getInstance(manager.backendService).getProgress(info.id);
                AppFileDownloadManager.DownloadTask task;
                if (progress > 0) {
                    task = manager.new DownloadTask(info.id, info.downloadUrl, info.displayName, progress);
                } else {
                    task = manager.new DownloadTask(info.id, info.downloadUrl, info.displayName);
                }
                // The task is stored under info.id before it runs, so case 1 must get that same
                // string to remove it.
                manager.downloadTasks.put(info.id, task);
                manager.executeTask(task);
                break;
            case 1:
                String url = (String) msg.obj;
                LogHelper.logMessage("remove download task:", url, "AppFileDownloadManager");
                // Removes the key from both maps; a key missing from either is ignored.
                manager.downloadTasks.remove(url);
                manager.activeDownloads.remove(url);
                break;

            case 257:
                info = (AppItemInfo) msg.obj;
                LogHelper.appendAndLog(LogHelper.createLogBuilder("on get bind app event:"), info.packageName,
                        "AppFileDownloadManager");
                boolean rc = false;
                // Every listener is called, because the |= still runs each call after one has
                // returned true. An exception from one listener is printed and skips only that
                // listener.
                for (final Object listener : manager.managerListeners.getListeners()) {
                    try {
                        rc |= ((OnBindAppCallback) listener).onBindApp(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The app is cached and saved only if at least one listener returned true.
                if(rc) {
                    manager.appInfoCache.put(info.id, info);
                    AppBindDbIO.getInstance(manager.backendService).saveApp(info);
                }
                break;
            case 258:
                info = (AppItemInfo) msg.obj;
                // Unbinding drops the cache entry and the stored app without asking the listeners.
                manager.appInfoCache.remove(info.id);
                LogHelper.appendAndLog(new StringBuilder().append("unbind app event:"), info.packageName,
                        "AppFileDownloadManager");
                AppBindDbIO.getInstance(manager.backendService).deleteApp(info);
                break;
            case 259:
                info = (AppItemInfo) msg.obj;
                LogHelper.appendAndLog(LogHelper.createLogBuilder("update bind app event:"), info.packageName,
                        "AppFileDownloadManager");
                // Updating overwrites the cache and the store without asking the listeners.
                manager.appInfoCache.put(info.id, info);
                AppBindDbIO.getInstance(manager.backendService).saveApp(info);
                break;
            case 768:
                // Collects the paths that case 769 deletes; a null obj is ignored.
                if(msg.obj!=null) {
                    manager.appIdList.add((String)msg.obj);
                    LogUtil.d("AppFileDownloadManager", "add file path into list:"+msg.obj);
                }
                break;
            case 769:
                // An exception part way stops the loop. The list and the saved progress are then
                // left uncleared, and the rest of the files are not deleted.
                try {
                    for (String filePath : manager.appIdList) {
                        FileUtil.deleteFile(filePath);
                    }
                    manager.appIdList.clear();
                    FileDownloadDbIO.getInstance(manager.backendService).clearProgress();
                    LogUtil.d("AppFileDownloadManager", "clear all created files.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                progress = msg.arg1;
                // arg1 holds the progress and obj holds the id it is saved under. Case 0 later
                // reads it back through getProgress.
                FileDownloadDbIO.getInstance(manager.backendService).saveProgress((String) msg.obj, progress);
                break;
            case 4:
                FileDownloadDbIO.getInstance(manager.backendService).deleteProgress((String) msg.obj);
                break;
        }
    }
}
