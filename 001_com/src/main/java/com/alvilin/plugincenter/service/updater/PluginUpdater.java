/*
 * Runs one plugin update cycle on a private background thread. A top-level config list is fetched
 * with request id 0. Its sources are requested one at a time under increasing ids, and each
 * response becomes a queue of plugins. For each task of a plugin, a verified local copy is reused
 * if one is found; otherwise the file is downloaded over HTTP. Download callbacks complete the
 * tasks and install the plugin. Shared queues and maps are changed inside synchronized methods,
 * and each step is started by posting integer message codes 1 to 5 to the handler. When every
 * queue is empty, checkUpdateFinished ends the cycle and schedules the next one.
 */
package com.alvilin.plugincenter.service.updater;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.alvilin.base.util.FileUtil;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.module.proxy.AlvilinSettingProxy;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.model.PluginInfo;
import com.alvilin.plugincenter.service.updater.model.PluginListParser;
import com.alvilin.plugincenter.service.updater.model.PluginUpdateTask;
import com.alvilin.plugincenter.service.updater.plugin.PluginSource;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsGet;

import app.time.TimeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Implements the downloader callback so the HTTP downloader can report each finished or failed
 * file back by task name. startNextPlugin passes this instance as the callback.
 */
public class PluginUpdater extends AbstractUpdater implements AbstractDownloader.DownloadCallback {

    private static final String TAG = "PluginUpdater";
    /**
     * Handler on a dedicated background looper; every step here is scheduled by posting one of the
     * codes 1 to 5 to it, and getHandler rebuilds it if the field is null.
     */
    private Handler handler;

    /**
     * Config sources waiting to be requested, kept in PluginSource's natural order; a Vector, so
     * each single add or remove is synchronized on its own.
     */
    private List<PluginSource> pendingConfigs = new Vector<PluginSource>();
    /**
     * Parsed plugins waiting to be processed; startNextPlugin takes one from the head each time
     * message 4 is handled.
     */
    private List<PluginInfo> pendingPlugins = new Vector<PluginInfo>();

    /**
     * Plugins, keyed by plugin name, that still have tasks in flight; any entry left here keeps
     * checkUpdateFinished from ending the cycle.
     */
    private Map<String, PluginInfo> updatingPlugins = new ConcurrentHashMap<String, PluginInfo>();
    /**
     * Tasks met by a local copy, grouped by task name so one onDownloadSuccess call completes
     * every plugin that shares that file.
     */
    private Map<String, List<PluginUpdateTask>> readyTasks = new ConcurrentHashMap<String, List<PluginUpdateTask>>();
    /**
     * Tasks handed to the HTTP downloader, grouped by task name; a single success or failure
     * callback for that name settles the whole group.
     */
    private Map<String, List<PluginUpdateTask>> httpTasks = new ConcurrentHashMap<String, List<PluginUpdateTask>>();

    /**
     * Static, so ids keep rising across instances; they start at 1 because onResponse treats id 0
     * as the top-level config.
     */
    private static int nextRequestId = 1;
    /**
     * Maps an outstanding request id to its source, so onResponse can find the save directory when
     * the plugin list comes back.
     */
    private Map<Integer, PluginSource> requestedConfigs = new ConcurrentHashMap<Integer, PluginSource>();

    /**
     * Set by start or startUpdate and cleared only when checkUpdateFinished sees every queue
     * empty.
     */
    boolean started = false;
    /**
     * Stays true from startUpdate until the top-level config is parsed; while it is true the cycle
     * cannot finish and start does not post message 5.
     */
    private boolean configPending = false;
    /**
     * Set by stopUpdate and destory, cleared by startUpdate; while it is set, late responses are
     * dropped and callbacks skip the finish check.
     */
    private boolean stopped = false;

    /**
     * Starts the worker thread at once; it runs until destory quits its looper.
     */
    public PluginUpdater(Context ctx, AbstractDownloader loader) {
        super(ctx, loader);
        HandlerThread thread = new HandlerThread("plugin_updater_thread");
        thread.start();
        handler = new MessageHandler(this, thread.getLooper());
    }

    /**
     * Ends the cycle only when config is no longer pending, a cycle has started, and all six
     * queues and maps are empty. On finishing it clears started, posts message 3 after
     * sDurationCheckUpdateLoop, drops the forced re-check (message 5), and wipes the external http
     * cache. For example, with one group still in httpTasks nothing ends. If plugins are still
     * queued, message 4 is posted so they keep draining.
     */
    private synchronized void checkUpdateFinished() {
        if (!configPending && started && updatingPlugins.isEmpty()
                && pendingPlugins.isEmpty() && requestedConfigs.isEmpty()
                && pendingConfigs.isEmpty() && readyTasks.isEmpty() && httpTasks.isEmpty()) {
            started = false;
            Log.d(TAG, "check update finish.");
            getHandler().sendEmptyMessageDelayed(3, sDurationCheckUpdateLoop);
            getHandler().removeMessages(5);
            try {
                // Deleting this folder removes the cached files that copyFromHttpDir would
                // otherwise reuse; errors are only printed, so the finish still counts.
                deleteRecursively(new File(FileUtil.getDownloadFileExternalDirPath()
                        + File.separator + "http"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (!pendingPlugins.isEmpty()) {
            getHandler().sendEmptyMessage(4);
        }
    }

    /**
     * stop todo update.
     */
    final void stopUpdate() {
        // Empties every queue except requestedConfigs and sets stopped; responses to requests
        // already sent are then ignored by onResponse.
        try {
            pendingConfigs.clear();
            pendingPlugins.clear();
            updatingPlugins.clear();
            readyTasks.clear();
            // All tasks in a group share one name, so only the first task of each group is passed
            // to the downloader's remove.
            for (List<PluginUpdateTask> tasks : httpTasks.values()) {
                if (tasks != null && !tasks.isEmpty()) {
                    mHttpDownloader.remove(tasks.get(0));
                }
            }
            httpTasks.clear();
            // Cancels the forced re-check that startUpdate scheduled.
            getHandler().removeMessages(5);
            stopped = true;
            Log.d(TAG, "update stopped.");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starting by path does nothing here; a cycle begins through start() or startUpdate().
     */
    @Override
    public void start(String path) throws Throwable {
    }

    @Override
    public void destory() throws Throwable {
        // Stopping first clears the queues and removes the HTTP tasks before the looper goes away.
        stopUpdate();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            // The main looper must never be quit, so only the private worker looper is stopped.
            if (looper != null && !looper.equals(Looper.getMainLooper())) {
                looper.quit();
            }
        }
        stopped = true;
    }

    @Override
    public void pause() throws Throwable {
        Log.d(TAG, "pause");
    }

    @Override
    public void resume() throws Throwable {
        Log.d(TAG, "resume");
    }

    /**
     * Code -200 is what startNextPlugin passes when the downloader would not take a task; no
     * httpTasks group exists then, so only the finish check runs. For other codes the group is
     * removed, one statistic is reported for the whole group, and each plugin is dropped from
     * updatingPlugins so it no longer blocks the finish check.
     */
    @Override
    public synchronized void onDownloadFailed(String name, int errorCode) {
        Log.d(TAG, "onDownloadFailed --> name = " + name + ", errorCode = " + errorCode);
        if (name != null && errorCode != -200) {
            List<PluginUpdateTask> tasks = null;
            try {
                tasks = httpTasks.remove(name);
                if (tasks != null && !tasks.isEmpty()) {
                    reportDownloadStat(tasks.get(0), "HTTP", errorCode);
                    for (PluginUpdateTask task : tasks) {
                        if (task == null) {
                            continue;
                        }
                        PluginInfo info = task.getPlugin();
                        if (info != null) {
                            updatingPlugins.remove(info.getPluginName());
                        }
                    }
                    Log.d(TAG, "Task: " + name + " download failed by http."
                            + "\nTaskList num = " + pendingPlugins.size()
                            + "\nUpdating item num = " + updatingPlugins.size()
                            + ", http task num = " + httpTasks.size());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Once stopped, a late callback must not restart the loop through checkUpdateFinished.
        if (!stopped) {
            checkUpdateFinished();
        }
    }

    /**
     * Looks up the name first in httpTasks (type 1, a network download) and then in readyTasks
     * (type 2, a local copy). For HTTP groups each task is completed and finished, and one success
     * statistic is reported for the group; local copies skip both. Every task is then marked not
     * updating. The plugin is installed and announced only when isReady() returns false at this
     * point.
     */
    @Override
    public synchronized void onDownloadSuccess(String name) {
        Log.d(TAG, "onDownloadSuccess --> name = " + name);
        List<PluginUpdateTask> httpTmpTasks = null;
        List<PluginUpdateTask> readyTmpTasks = null;
        try {
            if (name != null) {
                int downloadType = 1;
                httpTmpTasks = httpTasks.remove(name);
                if (httpTmpTasks == null) {
                    readyTmpTasks = readyTasks.remove(name);
                    downloadType = 2;
                }
                // Example: "a.jar" found in httpTasks gives type 1 and that list; found only in
                // readyTasks gives type 2; found in neither leaves tasks null, so only the finish
                // check runs.
                List<PluginUpdateTask> tasks = (downloadType == 1 ? httpTmpTasks : readyTmpTasks);
                if (tasks != null) {
                    boolean statReported = false;
                    for (PluginUpdateTask task : tasks) {
                        if (task == null) {
                            continue;
                        }
                        // Each task has its own try, so one failed install does not stop the rest
                        // of the group.
                        try {
                            if (downloadType != 2) {
                                task.complete();
                                if (downloadType == 1) {
                                    task.complete();
                                    task.finish();
                                    if (!statReported) {
                                        reportDownloadStat(task, "HTTP", 1);
                                        statReported = true;
                                    }
                                }
                            }
                            task.setUpdating(false);
                            PluginInfo info = task.getPlugin();
                            if (info == null || info.isReady()) {
                                continue;
                            }
                            updatingPlugins.remove(info.getPluginName());
                            info.install(mContext);
                            onPluginUpdate(info.getPluginName());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d(TAG, "Task: " + name + " download success by " + downloadType
                            + ".\nTaskList num = " + pendingPlugins.size()
                            + "\nUpdating item num = " + updatingPlugins.size()
                            + ", http task num = " + httpTasks.size());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!stopped) {
            checkUpdateFinished();
        }
    }

    /**
     * Request id 0 is the top-level config. Empty content re-posts message 1 after 300000 ms (five
     * minutes) and leaves configPending set, so the cycle cannot finish meanwhile. Any other id
     * returns one source's plugin list, which is parsed, merged into pendingPlugins and sorted,
     * and then message 4 is posted.
     */
    @Override
    public synchronized void onResponse(int requestId, String content) {
        Log.d(TAG, "on response --> type = " + requestId);
        if (stopped) {
            return;
        }
        if (requestId == 0) {
            try {
                if (content == null) {
                    Log.d(TAG, "bad response for plugin_super_config.json, retry after 5 mins");
                    getHandler().removeMessages(1);
                    getHandler().sendEmptyMessageDelayed(1, 300000L);
                    return;
                }
                // The token's type is passed to Gson so the JSON array is read as a list of
                // PluginSource rather than raw maps.
                Type itemType = new ConfigListTypeToken(this).getType();
                Gson gson = new Gson();
                List<PluginSource> items = gson.fromJson(content, itemType);
                // Cleared after a successful parse, which lets checkUpdateFinished end the cycle
                // once the queues drain.
                configPending = false;
                if (items != null && !items.isEmpty()) {
                    pendingConfigs.addAll(items);
                    // Sorting after the merge keeps leftover and new sources in one order before
                    // message 2 starts requesting them.
                    Collections.sort(pendingConfigs);
                    getHandler().sendEmptyMessage(2);
                } else {
                    checkUpdateFinished();
                }
            } catch (Throwable e) {
                Log.d(TAG, "Exception occured while parsing plugin_super_config.json");
            }
        } else {
            // Removing the id means a second response with the same id finds no source and is
            // ignored.
            PluginSource item = requestedConfigs.remove(requestId);
            if (item != null) {
                if (content != null && !content.trim().isEmpty()) {
                    // The source's save directory goes to the parser along with the body.
                    PluginListParser parser = new PluginListParser(mContext, content, item.getFileSaveDir());
                    List<PluginInfo> infoList = parser.parse(mContext);
                    if (infoList != null && !infoList.isEmpty()) {
                        pendingPlugins.addAll(infoList);
                        Collections.sort(pendingPlugins);
                        getHandler().sendEmptyMessage(4);
                    } else {
                        checkUpdateFinished();
                    }
                }
            }
        }
    }

    /**
     * start todo update.
     */
    @Override
    public synchronized void start() throws Throwable {
        // The first call removes any delayed message 3 left by the loop schedule and posts one at
        // once. A call while a cycle runs, once config is no longer pending, replaces any queued
        // message 5 with an immediate one.
        if (!started) {
            started = true;
            getHandler().removeMessages(3);
            getHandler().sendEmptyMessage(3);
        } else if (!configPending){
            getHandler().removeMessages(5);
            getHandler().sendEmptyMessage(5);
        }
    }

    /**
     * request plugin_super_config.json, retrying in a minute if the request could not be sent.
     */
    static void requestSuperConfig(PluginUpdater updater) {
        // Id 0 sends the response to the top-level branch of onResponse; if requestConfig reports
        // the request was not sent, message 1 is posted again after 60000 ms.
        if (!updater.requestConfig(0, "plugin_super_config.json", true)) {
            updater.getHandler().sendEmptyMessageDelayed(1, 60000L);
        }
    }

    /**
     * start a plugin which in plugin list to check whether it need update.
     */
    final synchronized void startNextPlugin() {
        // Handles one plugin per call; the message 4 posted at the end brings the next one, so
        // other messages can run on the handler thread in between.
        if (!pendingPlugins.isEmpty()) {
            PluginInfo info = pendingPlugins.remove(0);
            // Only plugins that report isReady() and have tasks are tracked; any other head entry
            // is dropped from the queue.
            if (info != null && info.isReady()) {
                List<PluginUpdateTask> tasks = info.getTasks();
                if (!tasks.isEmpty()) {
                    // Registered before any task starts, because a local copy finishes at once
                    // through onDownloadSuccess, which may remove it again.
                    updatingPlugins.put(info.getPluginName(), info);
                    for (PluginUpdateTask task : tasks) {
                        if (task == null) {
                            continue;
                        }

                        try {
                            // On a local hit the task is filed under readyTasks and
                            // onDownloadSuccess is called directly; it runs as type 2 and no
                            // network request is made. The lock is re-entrant, so this nested
                            // synchronized call works on the same thread.
                            if (findLocalCopy(task)) {
                                if (readyTasks.containsKey(task.getName())) {
                                    List<PluginUpdateTask> tasksList = readyTasks.get(task.getName());
                                    if (tasksList != null) {
                                        tasksList.add(task);
                                    }
                                } else {
                                    List<PluginUpdateTask> tasksList = new ArrayList<PluginUpdateTask>();
                                    tasksList.add(task);
                                    readyTasks.put(task.getName(), tasksList);
                                }
                                onDownloadSuccess(task.getName());
                                continue;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // If findLocalCopy throws, the task falls through to an HTTP download.
                        boolean downloading = false;
                        try {
                            downloading = mHttpDownloader.start(task, this);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // The downloader's start result says whether it accepted the task;
                        // accepted tasks are grouped by name so one callback settles every plugin
                        // sharing that file.
                        if (downloading) {
                            if (httpTasks.containsKey(task.getName())) {
                                List<PluginUpdateTask> tasksList = httpTasks.get(task.getName());
                                if (tasksList != null) {
                                    tasksList.add(task);
                                }
                            } else {
                                List<PluginUpdateTask> tasksList = new ArrayList<PluginUpdateTask>();
                                tasksList.add(task);
                                httpTasks.put(task.getName(), tasksList);
                            }
                        } else {
                            // The -200 code tells onDownloadFailed that no httpTasks group exists,
                            // so it only runs the finish check.
                            onDownloadFailed(task.getName(), -200);
                        }
                    }
                }
            }
        }

        if (!pendingPlugins.isEmpty()) {
            getHandler().sendEmptyMessage(4);
        }
    }

    /**
     * All posting goes through here rather than the field, so a null handler is rebuilt on a new
     * worker thread first.
     */
    final Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("plugin_updater_thread");
            thread.start();
            handler = new MessageHandler(this, thread.getLooper());
        }
        return handler;
    }

    /**
     * request config if there are pending configs in list.
     */
    public synchronized void requestNextConfig() {
        // Takes only the head source on each call. A name in mConfigFileIgnoreList is dropped
        // without a request. If the request cannot be sent, the source stays at the head and
        // message 2 retries it after 5000 ms. Example: with [A, B], A is sent as id 1 and removed,
        // and B is sent as id 2 five seconds later.
        if (pendingConfigs != null && !pendingConfigs.isEmpty()) {
            PluginSource item = pendingConfigs.get(0);
            if (item != null) {
                if (mConfigFileIgnoreList != null && mConfigFileIgnoreList.contains(item.getName())) {
                    pendingConfigs.remove(item);
                    checkUpdateFinished();
                } else {
                    Log.d(TAG, "try to request --> " + item.getUrl());
                    if (requestConfig(nextRequestId, item.getUrl(), true)) {
                        // The id is recorded before it is incremented, so onResponse finds the
                        // source under the same id that was sent.
                        requestedConfigs.put(nextRequestId, item);
                        nextRequestId++;
                        pendingConfigs.remove(item);
                    }
                }
            }
        }
        if (pendingConfigs != null && !pendingConfigs.isEmpty()) {
            getHandler().sendEmptyMessageDelayed(2, 5000L);
        }
    }

    /**
     * start todo update.
     */
    public synchronized void startUpdate() {
        // Resets the flags for a new cycle; configPending stays true until the top-level config is
        // parsed. checkLocalFile runs before message 1 is posted, and message 5 forces a re-check
        // after 600000 ms (ten minutes).
        Log.d(TAG, "update started.");
        this.started = true;
        this.stopped = false;
        this.configPending = true;

        checkLocalFile();

        getHandler().removeMessages(1);
        getHandler().sendEmptyMessage(1);

        // schedule a forced re-check in 10 minutes.
        getHandler().removeMessages(5);
        getHandler().sendEmptyMessageDelayed(5, 600000L);
    }

    /**
     * Finds a raw resource by the name from getDefaultPluginResName and copies it only if its MD5
     * matches the task's, ignoring case. The resource is opened twice, once to hash it and once to
     * copy it. Unlike copyFile, this writes straight to the task path.
     */
    private boolean copyFromRes(PluginUpdateTask task) {
        if (mContext != null && task != null) {
            try {
                String md5String = null;
                int resId = 0;
                String resourceName = getDefaultPluginResName(task.getPlugin().getPluginName());
                if (!isEmptyString(resourceName)) {
                    resId = mContext.getResources().getIdentifier(resourceName, "raw", mContext.getPackageName());
                }
                if (resId != 0) {
                    md5String = getMD5StringOfInputStream(mContext.getResources().openRawResource(resId));
                    if (!isEmptyString(md5String) && md5String.equalsIgnoreCase(task.getMd5())) {
                        File destFile = new File(task.getPath());
                        Log.d(TAG, task.getName() + " exists in res, copy that");
                        return copy(mContext.getResources().openRawResource(resId), new FileOutputStream(destFile));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Looks at <external download dir>/http/<md5>/<name>; names that do not end in "jar" get ".gz"
     * added. Example: "x.so" with md5 m becomes http/m/x.so.gz, which is decompressed to hash and
     * to copy.
     */
    private boolean copyFromHttpDir(PluginUpdateTask task) {
        try {
            String srcPath = FileUtil.getDownloadFileExternalDirPath()
                    + File.separator + "http"
                    + File.separator + task.getMd5()
                    + File.separator + task.getName();
            if (!srcPath.endsWith("jar")) {
                srcPath += ".gz";
            }
            if (checkFileMd5(srcPath, task.getMd5())) {
                if (copyFile(srcPath, task.getPath())) {
                    Log.d(TAG, task.getName() + " exists in sdcard http dir, copy that.");
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tries each source in a fixed order, and the first match wins: the destination itself, its
     * ".back" file, the download path, the external http cache, the private data dirs, the lib
     * dir, then raw resources. The first two need no copy. A null task, an empty path, or any
     * exception gives false, which sends the task to HTTP.
     */
    private boolean findLocalCopy(PluginUpdateTask task) {
        if (task != null) {
            try {
                if (!isEmptyString(task.getPath())) {
                    File destFile = new File(task.getPath());
                    boolean exist = destFile.exists() && getMD5StringOfFile(destFile).equalsIgnoreCase(task.getMd5());

                    // if the existing plugin file's md5 matches, nothing needs to be copied.
                    if (exist) {
                        Log.d(TAG, task.getName() + " exists in dest path");
                        return true;
                    }

                    // copyFile writes to this ".back" name when the destination already exists, so
                    // a verified ".back" file counts as having the update.
                    String backFilePath = task.getPath() + ".back";
                    File backFile = new File(backFilePath);
                    exist = backFile.exists() && checkFileMd5(backFile.getAbsolutePath(), task.getMd5());
                    if (exist) {
                        Log.d(TAG, task.getName() + " exists back file");
                        return true;
                    }

                    if (checkFileMd5(task.getDownloadPath(), task.getMd5())) {
                        if (copyFile(task.getDownloadPath(), task.getPath())) {
                            Log.d(TAG, task.getName() + " exists in download path, copy that.");
                            return true;
                        }
                    }

                    if (copyFromHttpDir(task)) {
                        return true;
                    }

                    if (copyFromDataDir(task)) {
                        return true;
                    }

                    if (copyFromLib(task)) {
                        return true;
                    }

                    if (copyFromRes(task)) {
                        return true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * First tries the private "http" dir with the same <md5>/<name>[.gz] layout as the external
     * cache. It then scans every regular file in the private bts/<md5> dir and copies the first
     * one whose MD5 matches, whatever its name.
     */
    private boolean copyFromDataDir(PluginUpdateTask task) {
        if (mContext != null && task != null) {
            try {
                String srcPath = mContext.getDir("http", Context.MODE_PRIVATE).getAbsolutePath()
                        + File.separator + task.getMd5()
                        + File.separator + task.getName();
                if (!srcPath.endsWith("jar")) {
                    srcPath += ".gz";
                }
                if (checkFileMd5(srcPath, task.getMd5())) {
                    if (copyFile(srcPath, task.getPath())) {
                        Log.d(TAG, task.getName() + " exists in data dir, copy that.");
                        return true;
                    }
                }

                String dir = mContext.getDir("bts", Context.MODE_PRIVATE).getAbsolutePath()
                        + File.separator + task.getMd5();
                File bts_dir = new File(dir);
                File[] files = bts_dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists() && !file.isDirectory()) {
                            if (checkFileMd5(file.getAbsolutePath(), task.getMd5())) {
                                if (copyFile(file.getAbsolutePath(), task.getPath())) {
                                    Log.d(TAG, task.getName() + " exists in sdcard, copy that.");
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A missing source gives false. If the destination exists, the data goes to destination +
     * ".back" instead of overwriting it. A source ending in "gz" is decompressed while copying, so
     * the target holds the plain bytes that checkFileMd5 verified.
     */
    private boolean copyFile(String sourcePath, String distPath) {
        if (!isEmptyString(sourcePath) && !isEmptyString(distPath)) {
            try {
                File sourceFile = new File(sourcePath);
                if (!sourceFile.exists()) {
                    return false;
                }

                File file = new File(distPath);
                String filePath = distPath;
                if (file.exists()) {
                    filePath += ".back";
                }
                FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                return copy((sourcePath != null && sourcePath.endsWith("gz"))
                        ? new GZIPInputStream(new FileInputStream(sourcePath))
                        : new FileInputStream(sourcePath), fileOutputStream);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Looks for <parent of internal file dir>/lib/<name>, with no ".gz" handling.
     */
    private boolean copyFromLib(PluginUpdateTask task) {
        if (mContext != null && task != null) {
            try {
                String path = FileUtil.getInternalFileDir().getParent() + File.separator
                        + "lib" + File.separator + task.getName();
                if (checkFileMd5(path, task.getMd5())) {
                    if (copyFile(path, task.getPath())) {
                        Log.d(TAG, task.getName() + " exists in lib, copy that.");
                        return true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Files ending in "gz" are hashed after decompression, so the expected MD5 always refers to
     * the plain payload; other files are hashed as stored. Empty arguments, a missing file, an
     * empty hash, or an exception give false, and the comparison ignores case.
     */
    private boolean checkFileMd5(String fileName, String fileMd5Str) {
        if (!isEmptyString(fileName) && !isEmptyString(fileMd5Str)) {
            try {
                File file = new File(fileName);
                if (!file.exists()) {
                    return false;
                }

                String fileMd5 = null;
                if (!(file.getAbsolutePath().endsWith("gz"))){
                    fileMd5 = getMD5StringOfFile(file);
                } else {
                    fileMd5 = getMD5StringOfInputStream(new GZIPInputStream(new FileInputStream(file)));
                }

                return !isEmptyString(fileMd5) && fileMd5.equalsIgnoreCase(fileMd5Str);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Code 0 sends nothing, and 1 marks success with if_ok. Negative codes add error_code and
     * if_error; -1, -2, -3 and -5 also add a named error_type, which is set to 1 as its own key.
     * Other negatives, such as -4, carry only the code. The file length comes from a fresh GET of
     * the task URL.
     */
    private void reportDownloadStat(PluginUpdateTask task, String downloadType, int errorCode) {
        if(errorCode == 0) {
            return;
        }

        try {
            Map<String, Object> record = new HashMap<String, Object>();
            String errorType = null;
            switch(errorCode) {
                case 1:
                    record.put("if_ok",1);
                    break;
                case -5:
                    errorType = "error_unknow";
                    break;
                case -2:
                    errorType = "error_md5_not_match";
                    break;
                case -3:
                    errorType = "error_part_download_fail";
                    break;
                case -1:
                    errorType = "error_wrong_file_length";
                    break;
                default:
                    break;
            }
            if(errorCode < 0) {
                record.put("error_code", errorCode);
                record.put("if_error", 1);
                if(errorType != null) {
                    record.put("error_type", errorType);
                    record.put(errorType, 1);
                }
            }
            // Ties the record to the task name and the current time from TimeService.
            record.put("session_id","Download_" + task.getName() + "_" + TimeService.getTime());
            record.put("stat_id","STAT_ID_PLACEHOLDER");
            record.put("type", downloadType);
            record.put("name", task.getName());
            record.put("plugin_version", task.getVersion());
            int versionCode = 0;
            try {
                // The client version falls back to 0 if the package lookup fails.
                versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            record.put("client_version", versionCode);

            String downloadUrl = task.getUrl();
            HttpEntity entity = null;
            long contentLength = 0;
            try {
                // A 5000 ms client issues the GET. Only a 200 response keeps its entity for the
                // length; any other status has its body consumed. Failures leave the length at 0,
                // and an entity of unknown size reports a negative length.
                HttpDnsClient client = HttpFactory.createHttpClient(5000, true);
                HttpDnsGet get = new HttpDnsGet(downloadUrl);
                try {
                    HttpResponse response = client.execute(get);
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        response.getEntity().consumeContent();
                    } else {
                        entity = response.getEntity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(entity != null) {
                    contentLength = entity.getContentLength();
                }
            } catch(Throwable e) {
                e.printStackTrace();
            }
            record.put("length", contentLength);

            // Common fields are added to the record before it is passed to onSessionEvent.
            StatisticUtils.appendBasicInfo(record);

            Log.d(TAG, "update download record:" + record);
            AlvilinSettingProxy.getInstance().onSessionEvent(record);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, children before their parent, because File.delete cannot remove a
     * directory that still has entries. A null or missing path is ignored, and failed deletes are
     * not reported.
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                if (files == null || files.length == 0) {
                    fileOrDirectory.delete();
                } else {
                    for (File child : files) {
                        deleteRecursively(child);
                    }
                    //for recursion, at last delete it self.
                    fileOrDirectory.delete();
                }
            }
        }
    }
}
