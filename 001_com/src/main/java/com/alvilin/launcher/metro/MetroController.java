/*
 * Keeps the launcher's metro layout, a LauncherConfig of tabs and cells, in a process-wide
 * singleton and keeps it in step with the server. init3 starts a worker thread whose first job
 * loads the saved layout and task cache, then schedules a network request. Responses are merged
 * with the current layout, persisted, and handed to the main thread, which preloads images and
 * posts a MetroApplyTask to push pages and backgrounds to the attached PageContainer. The next
 * request is scheduled after every response. Other methods edit the app-bind page in place,
 * inserting, removing or flagging app cells, then save the layout and refresh the widget.
 */
package com.alvilin.launcher.metro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.critical.api.MetroApi;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.parser.JsonDataParser;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.config.AppBindConfig;
import com.alvilin.launcher.config.Cell;
import com.alvilin.launcher.config.Content;
import com.alvilin.launcher.config.LauncherConfig;
import com.alvilin.launcher.config.Location;
import com.alvilin.launcher.config.ScheduledContent;
import com.alvilin.launcher.config.Tab;
import com.alvilin.launcher.metro2.AppBindUtil;
import com.alvilin.launcher.metro2.MetroUtils;
import com.alvilin.launcher.widget.PageContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * handle network request and response and control metro logic
 *
 */
public final class MetroController implements OnRequestListener,
        UrlParamsModel.UrlPrepareListener {
    private static final String TAG = "MetroController";

    /**
     * MSG_LOAD and MSG_REQUEST go to the worker handler and MSG_UI_UPDATE goes to the main
     * handler, so MSG_LOAD and MSG_UI_UPDATE can share the value 1.
     */
    private static final int MSG_LOAD = 1;
    private static final int MSG_REQUEST = 2;
    private static final int MSG_UI_UPDATE = 1;

    /**
     * Pages currently shown. The list is copy-on-write so readers can iterate while MetroApplyTask
     * replaces entries, and writers also lock on it.
     */
    final List<Tab> pages = new CopyOnWriteArrayList<Tab>();
    /**
     * Current layout, written from the response path, the main handler and resetMetro; volatile so
     * each thread sees the latest reference.
     */
    volatile LauncherConfig metroConfig;

    /**
     * Set by MetroApplyTask and reapplied by attachWidget.
     */
    String background;
    String secondaryBackground;

    private Handler uiHandler;
    private Handler workHandler;
    /**
     * True from an accepted request call until onResponse, which blocks overlapping requests.
     */
    private volatile boolean requesting;
    private volatile boolean initialized;
    /**
     * Either the lastModify stored in the saved layout or a JSON string holding the request url
     * and its last-modified value. It is sent with each request and compared in checkLastModify.
     */
    private volatile String lastModify;
    /**
     * Scheduled content keyed by cell URL, mirrored in the metro_tasks preferences.
     */
    private Map<String, ScheduledContent> taskCache = Collections.synchronizedMap(new HashMap<String, ScheduledContent>());
    /**
     * Process name remembered by checkProcessList for saveProcessList.
     */
    private String processKey;
    final Context context = ApplicationInfo.getContext();
    /**
     * Null until attachWidget is called; while null, layout changes are kept in pages and pushed
     * when a widget attaches.
     */
    PageContainer metroWidget;

    public static MetroController getInstance() {
        return InstanceHolder.instance;
    }

    private MetroController() {
    }

    /**
     * Runs only while not initialized: it starts the worker thread, queues MSG_LOAD on it and
     * creates the main-thread handler. A second call before release does nothing.
     */
    public final void init3() {
        if (!initialized) {
            LogUtil.d(TAG, "do init...");
            HandlerThread thread = new HandlerThread(
                    "metro_controller_work_thread");
            thread.start();
            workHandler = new MetroHandler(thread.getLooper());
            workHandler.sendEmptyMessage(MSG_LOAD);
            uiHandler = new MainHandler(Looper.getMainLooper());
            initialized = true;
        }
    }

    /**
     * If a layout is already loaded, the widget is filled at once from pages and background;
     * otherwise the next MetroApplyTask fills it. A failure here resets to the asset layout.
     */
    public final void attachWidget(PageContainer widget) {
        metroWidget = widget;
        if (metroConfig != null) {
            try {
                widget.addPages(pages);
                widget.setBackground(background);
            } catch (Throwable t) {
                t.printStackTrace();
                resetMetro();
            }
        }

    }

    /**
     * Focused page index from the current layout, or 0 before any layout is loaded.
     */
    public final int getCurrentPage() {
        return metroConfig != null ? metroConfig.getFocusPageIndex() : 0;
    }

    /**
     * Only result 1 with a non-null response is parsed, and only response state 1 yields a config;
     * anything else leaves it null for the validity check. A valid config is merged with the
     * previous one, becomes current, prunes stale tasks and is sent to the main thread. Whatever
     * the outcome, the next request is scheduled and requesting is cleared.
     */
    @Override
    public final synchronized void onResponse(Request request, int result,
            Response response) {
        LauncherConfig metroConfig = null;
        if (result == 1 && response != null) {
            try {
                LogUtil.d(TAG, "response state = " + response.getState());
                switch (response.getState()) {
                case 1:
                    metroConfig = LauncherConfig.parse((String) response
                            .getResultData());
                    break;
                default:
                    break;
                }
                if (MetroUtils.isValidMetro(metroConfig)) {
                    // The merge takes the new config first and the old one second, before the old
                    // reference is replaced.
                    MetroUtils.mergeMetro(metroConfig, this.metroConfig);
                    this.metroConfig = metroConfig;
                    cleanStaleTasks(this.metroConfig);
                    try {
                        // build last modify from the request url and its last modified time
                        if (!StringUtil.isEmpty(request.getRequestGetUrl())) {
                            // Example: url U with last-modified value L gives
                            // {"url":"U","lastModify":"L"}. With an empty url, the previous
                            // lastModify is kept and written to the config.
                            JSONObject obj = new JSONObject();
                            obj.put("url", request.getRequestGetUrl());
                            obj.put("lastModify", request.getLastModified());
                            String lastModify = obj.toString();
                            this.lastModify = lastModify;
                        }
                        Log.d(TAG, "onResponse mLastModify = " + lastModify);
                        this.metroConfig.setLastModify(lastModify);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // update ui first
                    Message.obtain(uiHandler, MSG_UI_UPDATE, metroConfig)
                            .sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sync interval from online params, default 30*60*1000 = 1,800,000 ms (30 minutes),
        // narrowed to int for scheduleRequest.
        long requestDelay = OnlineParamsLoader.getInt(
                "launcher_task_sync_interval", 30 * 60 * 1000);
        scheduleRequest((int) requestDelay);
        // reset state
        requesting = false;
        LogUtil.d(TAG, "onResponse finish..., mLastModify = "
                + lastModify);
    }

    /**
     * Requests at once when no lastModify is known, or when a non-empty oldModifyStr differs from
     * it. Example: with lastModify A, an oldModifyStr of B triggers a request, while an empty one
     * or A does nothing.
     */
    public void checkLastModify(String oldModifyStr) {
        if (lastModify == null) {
            scheduleRequest(0);
        } else if (StringUtil.isEmpty(oldModifyStr)
                || lastModify.equals(oldModifyStr)) {
            LogUtil.d(
                    TAG,
                    "there's no lastModify or lastModify from server is the same with local lastModify");
        } else {
            scheduleRequest(0);
        }
    }

    /**
     * Drops bound app cells whose install flag is set but whose package is no longer installed,
     * and queues each for download. It then reassigns backgrounds, refreshes and saves the bind
     * page once. Exceptions are caught and logged.
     */
    public void removeAppItem() {
        try {
            if (metroConfig != null) {
                boolean uninstall = false;
                AppBindConfig bindConfig = metroConfig.getAppBindConfig();
                if (bindConfig != null) {
                    Tab bindPage = MetroUtils.findPageById(
                            metroConfig.getTabs(), bindConfig.getPageId());
                    if (bindPage == null) {
                        Log.d(TAG,
                                "removeAppItem: bind page not find, it something error ???????");
                    } else {
                        List<Cell> localItems = MetroUtils
                                .getLocalAppItems(bindPage);
                        if (!CollectionUtil.isEmpty(localItems)) {
                            // Candidates are gathered first because each removal edits the page's
                            // cell list.
                            List<Cell> unInstallCells = new ArrayList<Cell>();
                            for (Cell cell : localItems) {
                                Content content = cell.getContent();
                                if (content.getInstallFlag() > 0) {
                                    if (!AppBindUtil.isAppInstalled(content
                                            .getAction())) {
                                        unInstallCells.add(cell);
                                    }
                                }
                            }
                            if (!unInstallCells.isEmpty()) {
                                for (Cell cell : unInstallCells) {
                                    Content content = cell.getContent();
                                    // refresh is false, so backgrounds, widget refresh and save
                                    // happen once after the loop; a download is queued only for
                                    // cells actually removed.
                                    if (removeAppItemFromPage(
                                            content.getAction(), false) != null) {
                                        uninstall = true;
                                        // download queue
                                        AppItemInfo info = new AppItemInfo();
                                        info.id = content.getContentId();
                                        info.packageName = content.getAction();
                                        AppBindUtil.queueDownload(info);
                                    }
                                }
                                if (uninstall) {
                                    MetroUtils.assignBackgrounds(bindPage
                                            .getCells());
                                    if (metroWidget != null) {
                                        metroWidget.forceRefreshPage(bindPage);
                                    }
                                    MetroUtils.saveMetro(metroConfig);
                                }
                            }
                        }

                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Synchronized with onResponse. If the API call is not accepted, a retry is scheduled in 100
     * ms and the flag is cleared; on acceptance the flag stays set until onResponse.
     */
    private synchronized void requestMetroConfig() {
        if (!requesting) {
            requesting = true;
            LogUtil.d(TAG,
                    "request metro config, mLastModify = " + lastModify);
            boolean success = MetroApi.requestMetroConfig(lastModify, this);
            if (!success) {
                scheduleRequest(100);
                requesting = false;
            }
            LogUtil.d(TAG, "request metro config, success? " + success);
        }
    }

    /**
     * Returns null for an empty url or an unknown key.
     */
    public final ScheduledContent getTask(String url) {
        return StringUtil.isEmpty(url) || taskCache == null ? null : taskCache
                .get(url);
    }

    /**
     * A null task deletes the entry; otherwise the task is cached and stored as Gson JSON under
     * its url. commit writes synchronously on the calling thread.
     */
    public final void saveTask(String url, ScheduledContent task) {
        try {
            if (task == null) {
                taskCache.remove(url);
                taskPrefs().edit().remove(url).commit();
            } else {
                taskCache.put(url, task);
                String taskStr = new Gson().toJson(task);
                taskPrefs().edit().putString(url, taskStr).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the URL of every cell in every tab and deletes stored tasks whose URL is not among
     * them. Only the preferences copy is removed here; the in-memory entry stays in taskCache
     * until MSG_LOAD rebuilds the cache.
     */
    private void cleanStaleTasks(LauncherConfig config) {
        if (config != null) {
            try {
                List<String> updated = new ArrayList<String>();
                for (Tab tab : config.getTabs()) {
                    List<Cell> cells = tab.getCells();
                    for (Cell c : cells) {
                        updated.add(c.getUrl());
                    }
                }
                boolean toRemove = false;
                SharedPreferences.Editor editor = taskPrefs().edit();
                // Iterating a synchronizedMap needs a manual lock on the map.
                synchronized (taskCache) {
                    Iterator<Map.Entry<String, ScheduledContent>> iter = taskCache
                            .entrySet().iterator();
                    while (iter.hasNext()) {
                        try {
                            Map.Entry<String, ScheduledContent> entry = iter.next();
                            String url = entry.getKey();
                            if (!updated.contains(url)) {
                                // no tasks for this cell, remove..
                                editor.remove(url);
                                toRemove = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Commits only when at least one key was removed.
                if (toRemove) {
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Private preferences file holding tasks as url to JSON.
     */
    private static SharedPreferences taskPrefs() {
        return ApplicationInfo.getContext().getSharedPreferences("metro_tasks",
                Context.MODE_PRIVATE);
    }

    /**
     * Needs an earlier checkProcessList with a non-empty name to set processKey; it stores the
     * name as both key and value.
     */
    public void saveProcessList() {
        if (StringUtil.isNotEmpty(processKey)) {
            SystemUtil.setValueToSharedPreferences(
                    ApplicationInfo.getContext(), "multi_process_list",
                    processKey, processKey);
        }
    }

    /**
     * Remembers the name for saveProcessList and reports whether it was already saved. Returns
     * false for an empty name.
     */
    public boolean checkProcessList(String processName) {
        if (StringUtil.isNotEmpty(processName)) {
            processKey = processName;
            String value = SystemUtil.getValueFromSharedPreferences(
                    ApplicationInfo.getContext(), "multi_process_list",
                    processName);
            if (StringUtil.isNotEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    // MainHandler handler
    private final class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        /**
         * MSG_UI_UPDATE makes the config current, preloads the focused tab's selector images, then
         * posts MetroApplyTask 35 ms later on this handler. The focus index must lie within the
         * tab list, or tabs.get throws.
         */
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_UI_UPDATE: {
                LauncherConfig config = (LauncherConfig) msg.obj;
                metroConfig = config;
                List<Tab> tabs = config.getTabs();
                int focusIndex = config.getFocusPageIndex();
                Tab focusTab = tabs.get(focusIndex);
                // preload first page resources
                for (String selector : focusTab.getSelectorUrls()) {
                    ImageLoaderManager.getInstance().preloadImage(context, selector);
                }
                uiHandler.postDelayed(new MetroApplyTask(
                        MetroController.this, config), 35);
            }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Called once url params are ready. It unregisters itself and replaces any pending request,
     * such as the 1000 ms fallback, with an immediate one.
     */
    @Override
    public final void onPrepared() {
        UrlParamsModel.setUrlParamsPrepareListener(null);
        scheduleRequest(0);
    }

    // worker thread handler
    private final class MetroHandler extends Handler {
        MetroHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the worker thread.
         */
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            // Loads the saved layout and rebuilds taskCache from preferences, skipping entries
            // that fail to parse. A loaded layout supplies lastModify and is shown before any
            // network request.
            case MSG_LOAD: {
                LauncherConfig config = MetroUtils.loadMetro(context);
                Map<String, ?> allTasks = taskPrefs().getAll();
                taskCache.clear();
                for (Map.Entry<String, ?> entry : allTasks.entrySet()) {
                    try {
                        String key = entry.getKey();
                        // Values are expected to be JSON strings written by saveTask; any other
                        // type fails the cast and is skipped.
                        String json = (String) entry.getValue();
                        JsonDataParser parser = new JsonDataParser(
                                ScheduledContent.class);
                        ScheduledContent object = (ScheduledContent) parser.parseData(json);
                        taskCache.put(key, object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (config != null) {
                    lastModify = config.getLastModify();
                    // update ui first
                    Message.obtain(uiHandler, MSG_UI_UPDATE, config)
                            .sendToTarget();
                }
                // Requests right away when url params are ready; otherwise it waits for
                // onPrepared, with a 1000 ms request queued as a fallback.
                if (UrlParamsModel.isUrlParamsPrepared()) {
                    workHandler.sendEmptyMessageDelayed(MSG_REQUEST, 0);
                } else {
                    UrlParamsModel.setUrlParamsPrepareListener(MetroController.this);
                    workHandler.sendEmptyMessageDelayed(MSG_REQUEST, 1000);
                }
            }
                break;
            case MSG_REQUEST:
                // Clearing the prepare listener stops a late onPrepared from scheduling a second
                // request.
                UrlParamsModel.setUrlParamsPrepareListener(null);
                requestMetroConfig();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Removes any pending MSG_REQUEST first, so at most one request is queued. Does nothing before
     * init3 or after release.
     */
    private void scheduleRequest(int delayMillis) {
        if (workHandler != null) {
            workHandler.removeMessages(MSG_REQUEST);
            workHandler.sendEmptyMessageDelayed(MSG_REQUEST, delayMillis);
        }
    }

    /**
     * Holder idiom: the instance is created when InstanceHolder is first loaded by getInstance.
     */
    private static final class InstanceHolder {
        static final MetroController instance = new MetroController();
    }

    /**
     * Stops the worker looper and clears layout, widget, pages and tasks, so init3 can start over;
     * lastModify and the main handler are kept.
     */
    public final void release() {
        metroConfig = null;
        metroWidget = null;
        initialized = false;
        pages.clear();
        taskCache.clear();
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    /**
     * Falls back to the asset layout. It clears the current config and lastModify, so the next
     * checkLastModify requests at once, empties pages and widget, clears the metro cache and posts
     * the asset config to the main handler.
     */
    public final void resetMetro() {
        LogUtil.d(TAG, "resetMetro: ");
        // reset metro config
        metroConfig = null;
        lastModify = null;
        // clear metro ui
        pages.clear();
        if (metroWidget != null) {
            metroWidget.clearPages();
        }
        // clear metro cache
        MetroUtils.clearMetroCache();
        // reload metro from assets.
        LauncherConfig config = MetroUtils.loadMetroFromAssets(context);
        Message.obtain(uiHandler, MSG_UI_UPDATE, config).sendToTarget();
    }

    /**
     * Marks the first bound app cell whose action equals pkgName with install flag 1 and saves;
     * the cell stays on the page. removeAppItem later removes flagged cells whose package is
     * missing.
     */
    public final void removeAppItemByPkg(String pkgName) {
        try {
            if (metroConfig != null) {
                if (!StringUtil.isEmpty(pkgName)) {
                    AppBindConfig bindConfig = metroConfig.getAppBindConfig();
                    if (bindConfig != null) {
                        Tab bindPage = MetroUtils.findPageById(
                                metroConfig.getTabs(), bindConfig.getPageId());
                        if (bindPage == null) {
                            Log.d(TAG,
                                    "removeAppItem: bind page not find, it something error ???????");
                        } else {
                            List<Cell> localItems = MetroUtils
                                    .getLocalAppItems(bindPage);
                            for (Cell cell : localItems) {
                                Content content = cell.getContent();
                                if (pkgName.equals(content.getAction())) {
                                    // found cell
                                    content.setInstallFlag(1);
                                    MetroUtils.saveMetro(metroConfig);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls removeAppItemFromPage with refresh on, so the matching cell is removed from the bind
     * page and the page is saved and redrawn. Returns the removed cell or null.
     */
    public final synchronized Cell findAppItem(String pkgName) {
        return removeAppItemFromPage(pkgName, true);
    }

    /**
     * Removes the first bound app cell for pkgName and closes the gap in its row. Row 1 is the
     * first line, and every other row counts as the second. Without refresh, the caller must
     * reassign backgrounds and save. Returns null when nothing matches or on any error.
     */
    private synchronized Cell removeAppItemFromPage(String pkgName, boolean refresh) {
        Cell removedCell = null;
        try {
            if (metroConfig != null) {
                if (!StringUtil.isEmpty(pkgName)) {
                    AppBindConfig bindConfig = MetroUtils
                            .getAppBindConfig(metroConfig);
                    Tab bindPage = MetroUtils.findPageById(
                            metroConfig.getTabs(), bindConfig.getPageId());
                    if (bindPage == null) {
                        Log.d(TAG,
                                "removeAppItem: bind page not find, it something error ???????");
                    } else {
                        List<Cell> localItems = MetroUtils
                                .getLocalAppItems(bindPage);
                        Cell removeItem = null;
                        for (Cell cell : localItems) {
                            if (MetroUtils.isPackageOf(cell, pkgName)) {
                                removeItem = cell;
                                break;
                            }
                        }
                        if (removeItem == null) {
                            Log.d(TAG, "remove item not find, do nothing.");
                        } else {
                            Location location = removeItem.getLocation();
                            boolean firstLine = location.getY() == 1;
                            int removeX = location.getX();

                            List<Cell> cells = bindPage.getCells();
                            cells.remove(removeItem);
                            localItems.remove(removeItem);
                            // Example: removing the cell at x=3 on row 1 moves row-1 cells at x=4
                            // and x=5 to 3 and 4; other rows are untouched.
                            for (Cell cell : cells) {
                                Location l = cell.getLocation();
                                if (l.getY() == 1) {
                                    if (!firstLine) {
                                        continue;
                                    }
                                    if (l.getX() > removeX) {
                                        l.setX(l.getX() - 1);
                                    }
                                } else {
                                    if (firstLine) {
                                        continue;
                                    }
                                    if (l.getX() > removeX) {
                                        l.setX(l.getX() - 1);
                                    }
                                }
                            }
                            MetroUtils.alignPageLine(cells, bindConfig);
                            MetroUtils.placeAppBindRow(cells, bindConfig);
                            if (refresh) {
                                MetroUtils.assignBackgrounds(cells);
                                refreshPage(metroConfig, bindPage);
                            }
                            removedCell = removeItem;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return removedCell;
    }

    /**
     * Adds an app cell to the bind page: on row 1 when row 1's total width is not greater than the
     * other rows', placed after the last bound app already on that row. Returns the cell, or null
     * when there is no layout or bind page, the app is already present, or an error occurs.
     */
    public final synchronized Cell insertAppItem(Cell cell) {
        try {
            if (metroConfig == null) {
                return null;
            }
            AppBindConfig bindConfig = MetroUtils.getAppBindConfig(metroConfig);
            Tab bindPage = MetroUtils.findPageById(metroConfig.getTabs(),
                    bindConfig.getPageId());
            if (bindPage == null) {
                Log.d(TAG,
                        "insertAppItem: bind page not find, it something error ???????");
                cell = null;
            } else {
                List<Cell> localItems = MetroUtils.getLocalAppItems(bindPage);
                List<Cell> cells = bindPage.getCells();
                // width[0] sums row 1 and width[1] sums all other rows. Example: 4 against 6 picks
                // row 1, while 6 against 4 picks row 2.
                int[] width = new int[] { 0, 0 };
                for (Cell c : cells) {
                    Location l = c.getLocation();
                    if (l.getY() == 1) {
                        width[0] += l.getWidth();
                    } else {
                        width[1] += l.getWidth();
                    }
                }
                Log.d(TAG, "isInsertToFirstLine: firstLineTotalWidth : "
                        + width[0] + " secondLineTotalWidth: " + width[1]);
                boolean insertToFirstLine = width[0] <= width[1];
                // Largest x of a bound app cell on the chosen row, or -1 if there is none. The
                // second line is matched only as y == 2.
                int lastInsert = -1;
                for (Cell c : localItems) {
                    // A cell for the same package returns null before anything is changed.
                    if (MetroUtils.haveSamePackage(c, cell)) {
                        // app inserted.
                        Log.d(TAG, "already insert app no need repeat insert");
                        cell = null;
                        return cell;
                    }
                    // find insert position
                    Location l = c.getLocation();
                    if (insertToFirstLine) {
                        if (l.getY() == 1) {
                            if (lastInsert < 0 || l.getX() > lastInsert) {
                                lastInsert = l.getX();
                            }
                        }
                    } else {
                        if (l.getY() == 2) {
                            if (lastInsert < 0 || l.getX() > lastInsert) {
                                lastInsert = l.getX();
                            }
                        }
                    }
                }

                // An x of 0 counts as no previous app. Example: apps at x=2 and x=3 give 4, while
                // no apps give the configured insert position for that row.
                if (lastInsert > 0) {
                    // there's previous app item, so here we insert + 1
                    lastInsert = lastInsert + 1;
                } else {
                    lastInsert = insertToFirstLine ? bindConfig
                            .getFirstLineInsertPosition() : bindConfig
                            .getSecondLineInsertPosition();
                }
                Location location = cell.getLocation();
                location.setX(lastInsert);
                location.setY(insertToFirstLine ? 1 : 2);

                cells.add(cell);
                // Shifts every other cell on the chosen row at or after the insert x one step
                // right. It also records the app-bind cell's origin x the first time, while it is
                // still <= 0. Example: inserting at 4 moves a cell at 4 to 5.
                for (Cell c : cells) {
                    Location l = c.getLocation();
                    if (MetroUtils.isAppBind(c)) {
                        if (bindConfig.getBindCellOriginLocation() <= 0) {
                            bindConfig.setBindCellOriginLocation(l.getX());
                        }
                    }
                    // update location
                    if (insertToFirstLine) {
                        if (l.getY() != 1) {
                            continue;
                        }
                        if (l.getX() >= lastInsert) {
                            if (!cell.equals(c)) {
                                l.setX(l.getX() + 1);
                            }
                        }
                    } else {
                        if (l.getY() != 2) {
                            continue;
                        }
                        if (l.getX() >= lastInsert) {
                            if (!cell.equals(c)) {
                                l.setX(l.getX() + 1);
                            }
                        }
                    }
                }
                // insert done. refresh ui.
                MetroUtils.placeAppBindRow(cells, bindConfig);
                MetroUtils.assignBackgrounds(cells);
                refreshPage(metroConfig, bindPage);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            cell = null;
        }
        return cell;
    }

    /**
     * Redraws the page when both it and a widget exist. Whenever the config is non-null it saves
     * it and clears the image loader's memory cache.
     */
    private void refreshPage(LauncherConfig config, Tab page) {
        if (config != null) {
            if (page != null && metroWidget != null) {
                metroWidget.forceRefreshPage(page);
                Log.d(TAG, "update metro >> " + config);
            }
            MetroUtils.saveMetro(config);
            // clear tasks when metro refresh for this.
            ImageLoaderManager.getInstance().clearMemory();
        }
    }
}
