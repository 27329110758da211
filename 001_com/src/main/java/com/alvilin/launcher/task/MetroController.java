/*
 * Process-wide singleton that keeps the launcher's tab layout in sync with a remote configuration.
 * A private handler thread first restores the saved config and cached scheduled items from
 * preferences, then fetches the config over HTTP, at first once URL parameters are ready and
 * afterwards on an interval taken from online parameters. Each usable response is diffed into the
 * tab list and, when a PageContainer is attached, into its pages, then saved, and the first tab's
 * images are preloaded. It also caches scheduled items by tile URL in memory and in a private
 * preferences file, and holds a multi-process list string.
 */
package com.alvilin.launcher.task;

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
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.parser.JsonDataParser;
import com.alvilin.critical.request.HttpRequester;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.content.Cell;
import com.alvilin.launcher.content.LauncherConfig;
import com.alvilin.launcher.content.ScheduledItem;
import com.alvilin.launcher.content.Tab;
import com.alvilin.launcher.helper.IntentLauncher;
import com.alvilin.launcher.helper.MetroImageLoader;
import com.alvilin.launcher.helper.MetroImagePreloader;
import com.alvilin.launcher.helper.MetroLayoutHelper;
import com.alvilin.launcher.widget.PageContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class MetroController implements OnRequestListener, UrlParamsModel.UrlParamsPrepareListener {
    private static final String TAG = "MetroController";

    /**
     * volatile so the double-checked locking in getInstance publishes only a fully constructed
     * controller.
     */
    private static volatile MetroController instance;

    /**
     * Handed to the preloader for the first tab, and called directly when a response is unusable
     * or the request failed.
     */
    private MetroImagePreloader.CompletionListener loadListener;

    public static MetroController getInstance() {
        if (instance == null) {
            synchronized (MetroController.class) {
                if (instance == null) {
                    instance = new MetroController();
                }
            }
        }
        return instance;
    }

    /**
     * JSON string holding the last request URL and its last-modified value; passed to
     * HttpRequester with each request and restored from the saved config at start.
     */
    private String lastModify;
    private String background;
    /**
     * Set only by restoreMultiProcessList and written back by saveMultiProcessList.
     */
    private String multiProcessList;

    private static final String prefsName = "metro_tasks";

    private final Context context;
    private final MetroImageLoader imageLoader;

    /**
     * Blocks overlapping requests; set before sending and cleared when onResponse finishes or the
     * send is refused.
     */
    private volatile boolean requesting;

    private final HandlerThread workThread;
    private final Handler workHandler;
    /**
     * new Handler() binds to the Looper of the thread constructing the controller, which is
     * whichever thread first calls getInstance; that thread must have a Looper.
     */
    private final Handler mainHandler = new Handler();

    private MetroController() {
        this.context = ApplicationInfo.sContext;
        this.imageLoader = MetroImageLoader.getInstance();
        this.imageLoader.initLoader(context);

        this.workThread = new HandlerThread("metro_controller_work_thread");
        this.workThread.start();
        this.workHandler = new MetroHandler(workThread.getLooper());
        // Restore is queued before any request message and both run on the same thread, so the
        // first request already sees the restored lastModify and tabs.
        this.workHandler.sendEmptyMessage(WHAT_RESTORE_STATE);
    }

    /**
     * Each call reschedules the initial request, replacing any pending one.
     */
    public final void setLoadListener(MetroImagePreloader.CompletionListener loadListener) {
        this.loadListener = loadListener;
        this.scheduleInitialSync();
    }

    /**
     * Without URL parameters the request still runs after one second, and onUrlParamsPrepared can
     * bring it forward to immediately.
     */
    private void scheduleInitialSync() {
        if (UrlParamsModel.isUrlParamsPrepared()) {
            this.scheduleRequest(0);
        } else {
            UrlParamsModel.setUrlParamsPrepareListener(this);
            this.scheduleRequest(1000);
        }
    }

    private void scheduleRequest(int delay) {
        if (workHandler != null) {
            // Removing pending request messages first keeps at most one queued, so scheduling
            // again only moves its time.
            workHandler.removeMessages(WHAT_REQUEST_CONFIG);
            workHandler.sendEmptyMessageDelayed(WHAT_REQUEST_CONFIG, delay);
        }
    }

    private PageContainer workspace;

    /**
     * Only the first workspace receives addPages from the known tabs; a later one is asked to
     * recover its pages instead. A sync is started here only when no load listener is set, because
     * setLoadListener has already scheduled one otherwise.
     */
    public final void attachWorkspace(PageContainer workspace) {
        if (loadListener == null) {
            this.scheduleInitialSync();
        }

        if (CollectionUtil.isNotEmpty(tabs)) {
            if (this.workspace == null) {
                workspace.addPages(tabs);
            } else {
                workspace.recoverPages();
            }
        }
        workspace.setBackground(background);

        // From here on updateTabs edits this workspace's pages instead of just replacing the list.
        this.workspace = workspace;
    }

    /**
     * Runs after each request: a valid config is applied, otherwise the load listener is told
     * loading is complete. Exceptions inside are printed, and afterwards the next sync is
     * scheduled and requesting is cleared so it can go out.
     */
    @Override
    public synchronized void onResponse(Request request, int responseCode, Response response) {
        // response code 1: request succeeded
        if (responseCode == 1 && response != null) {
            try {
                LauncherConfig parsedMetro = null;
                LogUtil.d(TAG, "response state = " + response.getState());

                // Only state 1 carries a config body; other states leave parsedMetro null.
                switch (response.getState()) {
                    case 1:
                        // parse json file
                        String content = (String) response.getResultData();
                        parsedMetro = LauncherConfig.parseConfig(content);
                        break;
                    default:
                        break;
                }

                if (MetroLayoutHelper.isValidConfig(parsedMetro)) {
                    try {
                        // lastModify becomes a small JSON object of the request URL and its
                        // last-modified value; attaching it to the config means it is saved with
                        // it and restored on the next start.
                        if (!StringUtil.isEmpty(request.getRequestGetUrl())) {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("url", request.getRequestGetUrl());
                            jsonObj.put("lastModify", request.getLastModified());
                            lastModify = jsonObj.toString();
                        }
                        Log.d(TAG, "onResponse mLastModify = " + lastModify);
                        parsedMetro.setLastModify(lastModify);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    List<Tab> tabs = parsedMetro.getTabs();
                    this.updateTabs(tabs);

                    // Only the first tab's images are preloaded, and the load listener is handed
                    // to the preloader.
                    Tab preloadTab = tabs.get(0);
                    MetroImagePreloader preloader = new MetroImagePreloader(preloadTab.collectImageUrls(),
                            loadListener);
                    preloader.start();

                    final String bgUrl = parsedMetro.getBackground();
                    if (!StringUtil.isEmpty(bgUrl)) {
                        // Posted to mainHandler so IntentLauncher runs on that handler's thread
                        // instead of the thread delivering the response.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                IntentLauncher.setBackgroundUrl(context, bgUrl);
                            }
                        });
                    }

                    this.updateBackground(parsedMetro.getMetroBackground());

                    // Saved before pruning, and removeStaleItems builds its list of live URLs from
                    // this same config.
                    MetroLayoutHelper.saveMetroConfig(parsedMetro);
                    this.removeStaleItems(parsedMetro);

                    MetroImageLoader.getInstance().releaseUnusedImages();
                } else {
                    LogUtil.d(TAG, "Invalid metro, do not refresh...");
                    if (loadListener != null) {
                        loadListener.onLoadComplete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (loadListener != null) {
            loadListener.onLoadComplete();
        }
        // Default interval is 1800 * 1000 ms, 30 minutes, unless the online parameter supplies
        // another value.
        int interval = OnlineParamsLoader.getInt("launcher_task_sync_interval", 1800 * 1000);
        this.scheduleRequest(interval);
        this.requesting = false;
        LogUtil.d(TAG, "onresponse finish..., mLastModify = " + this.lastModify);
    }

    /**
     * Returns at once while a request is out. If HttpRequester refuses the send, the request is
     * rescheduled with no delay and the flag is cleared.
     */
    private synchronized void requestMetroConfig() {
        if (!this.requesting) {
            this.requesting = true;
            LogUtil.d(TAG, "request metro config, mLastModify = " + this.lastModify);
            boolean success = HttpRequester.requestMetroConfig(lastModify, this);
            if (!success) {
                this.scheduleRequest(0);
                this.requesting = false;
            }
            LogUtil.d(TAG, "request metro config, success? " + success);
        }
    }

    /**
     * CopyOnWriteArrayList lets attachWorkspace read the tabs while updateTabs changes them;
     * updateTabs also locks the list itself so its edits stay in step with the workspace.
     */
    private final List<Tab> tabs = new CopyOnWriteArrayList<Tab>();

    /**
     * With no workspace the list is just replaced. Otherwise new tabs are walked in order and
     * matched by id: a tab shown further along has the tabs between its slot and itself dropped,
     * list entry and page together, then is replaced in place; an unknown tab is inserted at its
     * slot and added as a page. E.g. shown [A,B,C], new [A,C,D]: A is replaced at 0, C is found at
     * 2 so B is removed and C replaced at 1, D is inserted at 2, giving [A,C,D].
     */
    private synchronized void updateTabs(List<Tab> newTabs) {
        if (CollectionUtil.isEmpty(newTabs)) {
            return;
        }

        final List<Tab> shownTabs = this.tabs;
        synchronized (shownTabs) {
            if (workspace == null) {
                shownTabs.clear();
                shownTabs.addAll(newTabs);
                return;
            }

            for (int i = 0; i < newTabs.size(); i++) {
                final Tab tab = newTabs.get(i);
                if (shownTabs.contains(tab)) {
                    for (int j = 0; j < shownTabs.size(); j++) {
                        final Tab sTab = shownTabs.get(j);
                        if (sTab.equals(tab)) {
                            for (int k = i; k < j; k++) {
                                // Removing at i each time drops j - i entries, because each
                                // removal shifts the next one down into slot i.
                                shownTabs.remove(i);
                                workspace.removePage(i);
                            }
                            shownTabs.set(i, tab);
                            workspace.replacePage(tab);
                            break;
                        }
                    }
                } else {
                    shownTabs.add(i, tab);
                    workspace.addPage(tab);
                }
            }

            // Trims the list and pages from the end down to the new size.
            for (int i = shownTabs.size(); i > newTabs.size(); i--) {
                shownTabs.remove(i - 1);
                workspace.removePage(i - 1);
            }
        }
    }

    /**
     * Stored so attachWorkspace can apply it later; with no workspace the URL is only passed to
     * imageLoader.loadImage with no target.
     */
    private void updateBackground(String bgUrl) {
        this.background = bgUrl;
        if (workspace != null) {
            workspace.setBackground(bgUrl);
        } else {
            imageLoader.loadImage(bgUrl, null);
        }
    }

    // =============================================================================================
    // 独立的运营推荐位配置解析及数据缓存

    private Map<String, ScheduledItem> itemCache = Collections.synchronizedMap(new HashMap<String, ScheduledItem>());

    /**
     * Reads the in-memory cache filled by restoreState and putItemData; null for an empty URL or
     * unknown key.
     */
    public final ScheduledItem getItemData(String tileUrl) {
        if (StringUtil.isEmpty(tileUrl) || itemCache == null) {
            return null;
        }
        return itemCache.get(tileUrl);
    }

    /**
     * Null data is ignored. The item goes into memory and is written to preferences as Gson JSON
     * with a synchronous commit; failures are printed and swallowed.
     */
    public final void putItemData(String tileUrl, ScheduledItem data) {
        if (data == null) {
            return;
        }

        try {
            itemCache.put(tileUrl, data);

            if (data == null) {
                getItemPrefs().edit().remove(tileUrl);
            } else {
                Gson gson = new Gson();
                String json = gson.toJson(data);
                getItemPrefs().edit().putString(tileUrl, json).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the url of every cell in the new config, then removes from the preferences file
     * each cached key not among them, committing only if anything was removed. Only the file
     * changes; itemCache keeps those entries until restoreState reloads it.
     */
    private void removeStaleItems(LauncherConfig config) {
        if (config == null) {
            return;
        }

        try {
            List<String> urlList = new ArrayList<String>();
            for (Tab tab : config.getTabs()) {
                for (Cell cell : tab.getCells()) {
                    urlList.add(cell.getUrl());
                }
            }

            boolean hehe = false;
            SharedPreferences.Editor editor = getItemPrefs().edit();
            // Iterating a synchronizedMap view needs the map's own lock, otherwise a concurrent
            // put could throw ConcurrentModificationException.
            synchronized (itemCache) {
                Iterator<Map.Entry<String, ScheduledItem>> iterator = itemCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next().getKey();
                        if (!urlList.contains(key)) {
                            editor.remove(key);
                            hehe = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (hehe) {
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private preferences file shared by putItemData, removeStaleItems and restoreState.
     */
    private static SharedPreferences getItemPrefs() {
        return ApplicationInfo.sContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    // =============================================================================================
    // Multi-process list

    public final void saveMultiProcessList() {
        // Writes the stored list under multi_process_list, passing it for both string arguments;
        // nothing is written while it is empty.
        if (StringUtil.isNotEmpty(multiProcessList)) {
            SystemUtil.setValueToSharedPreferences(ApplicationInfo.sContext, "multi_process_list",
                    multiProcessList, multiProcessList);
        }
    }

    /**
     * Remembers the given JSON, then reports whether preferences give a non-empty value for
     * multi_process_list with that JSON as the other argument; empty input changes nothing and
     * returns false.
     */
    public final boolean restoreMultiProcessList(String json) {
        if (StringUtil.isNotEmpty(json)) {
            this.multiProcessList = json;
            return StringUtil.isNotEmpty(SystemUtil.getValueFromSharedPreferences(ApplicationInfo.sContext,
                    "multi_process_list", json));
        }
        return false;
    }

    // =============================================================================================
    // Handler

    private static final int WHAT_RESTORE_STATE = 1;
    private static final int WHAT_REQUEST_CONFIG = 2;

    /**
     * Runs on workThread, so restore and config requests execute away from the thread that created
     * the controller.
     */
    private final class MetroHandler extends Handler {
        public MetroHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RESTORE_STATE:
                    MetroController.restoreState(MetroController.this);
                    break;
                case WHAT_REQUEST_CONFIG:
                    // Clearing the URL-params listener first stops a later onUrlParamsPrepared
                    // from queuing another request for this round.
                    UrlParamsModel.setUrlParamsPrepareListener(null);
                    MetroController.this.requestMetroConfig();
                    break;
            }
        }
    }

    /**
     * Rebuilds itemCache from every saved preferences entry, skipping any that fail to cast or
     * parse, then applies the saved config: lastModify, tabs, background and a preload of the
     * first tab with no listener.
     */
    static void restoreState(MetroController controller) {
        LauncherConfig config = MetroLayoutHelper.getMetroConfig(controller.context);
        Map<String, ?> result = MetroController.getItemPrefs().getAll();

        // Clearing first drops entries that removeStaleItems has already removed from the
        // preferences file.
        controller.itemCache.clear();
        for (Iterator<? extends Map.Entry<String, ?>> iterator = result.entrySet().iterator(); iterator.hasNext();) {
            try {
                Map.Entry<String, ?> entry = iterator.next();
                String key = entry.getKey();

                String json = (String) entry.getValue();
                ScheduledItem nexzData = (ScheduledItem) new JsonDataParser(
                        ScheduledItem.class).parseData(json);
                controller.itemCache.put(key, nexzData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (config != null) {
            controller.lastModify = config.getLastModify();

            List<Tab> tabs = config.getTabs();
            controller.updateTabs(tabs);
            controller.updateBackground(config.getMetroBackground());

            Tab preloadTab = tabs.get(0);
            if (preloadTab != null) {
                MetroImagePreloader preloader = new MetroImagePreloader(preloadTab.collectImageUrls(),
                        null);
                preloader.start();
            }
        }
    }

    /**
     * Replaces the one-second fallback request with an immediate one.
     */
    @Override
    public void onUrlParamsPrepared() {
        UrlParamsModel.setUrlParamsPrepareListener(null);
        this.scheduleRequest(0);
    }
}
