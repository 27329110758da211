package com.alvilin.launcher.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.model.GridLocation;
import com.alvilin.launcher.model.ItemIntentInfo;
import com.alvilin.launcher.model.ItemKey;
import com.alvilin.launcher.model.ItemTask;
import com.alvilin.launcher.model.PageInfo;
import com.alvilin.launcher.model.PageItem;
import com.alvilin.launcher.widget.MetroCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the home screen layout (pages of tiles) for the process and tells the screen, through
 * its MetroCallback, what to show. A layout arrives as JSON text through updateMainLayout, is
 * kept in preferences and read back by init on the next start:
 * {"default_page": 0, "background": "...", "pages": [PageInfo, ...]}.
 */
public final class LauncherManager {

    private static final String TAG = "LauncherManager";
    private static final String PREFS_NAME = "launcher_layout";
    private static final String KEY_LAYOUT = "main_layout";
    private static final String PREFS_PRESENTED = "launcher_presented";
    private static final String TYPE_LOCAL_APP = "local_app";
    /** Rows of 1x1 cells on a page. */
    private static final int GRID_ROWS = 2;

    static final class MainLayout {
        @SerializedName("default_page")
        int defaultPage;
        @SerializedName("background")
        String background;
        @SerializedName("pages")
        List<PageInfo> pages;
    }

    private static final class InstanceHolder {
        static final LauncherManager INSTANCE = new LauncherManager();
    }

    public static LauncherManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MainLayout mLayout;
    private MetroCallback mCallback;
    /** Live tasks of tiles, keyed by the tile's URL (its item id). */
    private final Map<String, ItemTask> mTasks = new ConcurrentHashMap<String, ItemTask>();

    private LauncherManager() {
    }

    /** Reads the saved layout once; later calls keep what is loaded. */
    public synchronized void init() {
        if (mLayout == null) {
            mLayout = parseLayout(getPrefs(PREFS_NAME).getString(KEY_LAYOUT, null));
        }
    }

    /** Asks the screen still attached, if any, to drop its pages. The layout is kept. */
    public synchronized void cleanPages() {
        if (mCallback != null) {
            mCallback.clearPages();
        }
    }

    /** Attaches the screen and hands it the background and pages already loaded. */
    public synchronized void setCallback(MetroCallback callback) {
        mCallback = callback;
        if (callback != null && hasPages(mLayout)) {
            if (StringUtil.isNotEmpty(mLayout.background)) {
                callback.setBackground(mLayout.background);
            }
            callback.addPages(mLayout.pages);
        }
    }

    public synchronized int getDefaultPageIndex() {
        return mLayout != null ? mLayout.defaultPage : 0;
    }

    /** Detaches the screen; the layout and tasks stay for the next one. */
    public synchronized void release() {
        mCallback = null;
    }

    /**
     * Takes a new layout. A layout with as many pages as the shown one replaces them page by
     * page; otherwise the screen drops its pages and gets the new ones. Invalid text is ignored.
     */
    public synchronized void updateMainLayout(String content) {
        MainLayout layout = parseLayout(content);
        if (!hasPages(layout)) {
            LogUtil.d(TAG, "update main layout ignored: no valid layout");
            return;
        }
        getPrefs(PREFS_NAME).edit().putString(KEY_LAYOUT, content).apply();
        MainLayout old = mLayout;
        mLayout = layout;
        if (mCallback == null) {
            return;
        }
        if (StringUtil.isNotEmpty(layout.background)) {
            mCallback.setBackground(layout.background);
        }
        if (hasPages(old) && old.pages.size() == layout.pages.size()) {
            for (PageInfo page : layout.pages) {
                mCallback.replacePage(page);
            }
        } else {
            mCallback.clearPages();
            mCallback.addPages(layout.pages);
        }
    }

    /** The local-app tile of the package, or null. */
    public synchronized PageItem findAppItem(String packageName) {
        if (StringUtil.isEmpty(packageName) || !hasPages(mLayout)) {
            return null;
        }
        for (PageInfo page : mLayout.pages) {
            if (page.getItems() == null) {
                continue;
            }
            for (PageItem item : page.getItems()) {
                ItemIntentInfo content = item.getContent();
                if (content != null && TYPE_LOCAL_APP.equalsIgnoreCase(content.getType())
                        && packageName.equals(content.getPackageName())) {
                    return item;
                }
            }
        }
        return null;
    }

    public PageItem findItemByPackage(String packageName) {
        return findAppItem(packageName);
    }

    /** An installed package that has a tile gets its page rebuilt, so the tile shows it. */
    public synchronized void onPackageAdded(String packageName) {
        PageItem item = findAppItem(packageName);
        if (item != null && mCallback != null) {
            PageInfo page = findPage(item);
            if (page != null) {
                mCallback.forceRefreshPage(page);
            }
        }
    }

    /**
     * Places a local-app tile: on the page its key names, else the local-app page, else the last
     * page; in the first free cell of the grid. An app that already has a tile keeps it. Returns
     * the placed tile, or null when there is no page or the tile has no key.
     */
    public synchronized PageItem addAppItem(PageItem pageItem) {
        if (pageItem == null || pageItem.getKey() == null || !hasPages(mLayout)) {
            return null;
        }
        ItemIntentInfo content = pageItem.getContent();
        if (content != null) {
            PageItem existing = findAppItem(content.getPackageName());
            if (existing != null) {
                return existing;
            }
        }
        ItemKey key = pageItem.getKey();
        PageInfo target = null;
        if (key.getPageIndex() >= 0 && key.getPageIndex() < mLayout.pages.size()) {
            target = mLayout.pages.get(key.getPageIndex());
        } else {
            for (PageInfo page : mLayout.pages) {
                if (TYPE_LOCAL_APP.equalsIgnoreCase(page.getType())) {
                    target = page;
                    break;
                }
            }
            if (target == null) {
                target = mLayout.pages.get(mLayout.pages.size() - 1);
            }
        }
        List<PageItem> items = target.getItems();
        if (items == null) {
            items = new ArrayList<PageItem>();
            target.setItems(items);
        }
        if (pageItem.getPosition() == null) {
            pageItem.setPosition(findFreeCell(items));
        }
        key.setPageIndex(target.getIndex());
        key.setPosition(items.size());
        items.add(pageItem);
        if (mCallback != null) {
            mCallback.forceRefreshPage(target);
        }
        return pageItem;
    }

    public ItemTask getTask(String url) {
        return url == null ? null : mTasks.get(url);
    }

    public void saveTask(String url, ItemTask task) {
        if (url != null && task != null) {
            mTasks.put(url, task);
        }
    }

    /** Whether the VIP present event "name:id" was already given on this device. */
    public boolean isPresented(String key) {
        return StringUtil.isNotEmpty(key) && getPrefs(PREFS_PRESENTED).getBoolean(key, false);
    }

    private PageInfo findPage(PageItem item) {
        for (PageInfo page : mLayout.pages) {
            if (page.getItems() != null && page.getItems().contains(item)) {
                return page;
            }
        }
        return null;
    }

    /** First 1x1 cell, column by column, that no tile covers. */
    private static GridLocation findFreeCell(List<PageItem> items) {
        for (int x = 0; ; x++) {
            for (int y = 0; y < GRID_ROWS; y++) {
                if (!isCovered(items, x, y)) {
                    GridLocation cell = new GridLocation();
                    cell.setX(x);
                    cell.setY(y);
                    cell.resetWidth();
                    cell.resetHeight();
                    return cell;
                }
            }
        }
    }

    private static boolean isCovered(List<PageItem> items, int x, int y) {
        for (PageItem item : items) {
            GridLocation loc = item.getPosition();
            if (loc != null) {
                int w = Math.max(1, (int) Math.ceil(loc.getWidth()));
                int h = Math.max(1, loc.getHeight());
                if (x >= loc.getX() && x < loc.getX() + w && y >= loc.getY() && y < loc.getY() + h) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasPages(MainLayout layout) {
        return layout != null && CollectionUtil.isNotEmpty(layout.pages);
    }

    /** Null for empty or malformed text. Pages are numbered in list order. */
    private static MainLayout parseLayout(String content) {
        if (StringUtil.isEmpty(content)) {
            return null;
        }
        try {
            MainLayout layout = new Gson().fromJson(content, MainLayout.class);
            if (hasPages(layout)) {
                for (int i = 0; i < layout.pages.size(); i++) {
                    layout.pages.get(i).setIndex(i);
                }
            }
            return layout;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SharedPreferences getPrefs(String name) {
        return ApplicationInfo.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
