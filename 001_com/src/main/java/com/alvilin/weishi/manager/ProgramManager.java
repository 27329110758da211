package com.alvilin.weishi.manager;

import com.alvilin.common.api.DataApi;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.weishi.model.TabInfo;
import com.alvilin.weishi.model.VideoItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The weishi screens' data: the tabs ("weishi_tabs"), each tab's videos page by page ("weishi_items")
 * and a video's play addresses ("weishi_play"), fetched on a worker thread. The videos loaded so far
 * are kept by tag for the play screen; listeners hear the results on the worker thread.
 */
public final class ProgramManager {
    private static final ProgramManager INSTANCE = new ProgramManager();

    public interface TabListener {
        void onTabsLoaded(ArrayList<TabInfo> tabs);

        void onTabsLoadFailed();

        void onItemsChanged(String tag, ArrayList<VideoItem> items);

        void onItemsAppended(String tag, ArrayList<VideoItem> items);

        void onItemsLoadFailed();
    }

    public interface PlayListener {
        void onPlayUrlsLoaded(ArrayList<String> srcUrls, VideoItem item);

        void onPlayUrlsLoadFailed();
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final HashMap<String, ArrayList<VideoItem>> items = new HashMap<String, ArrayList<VideoItem>>();
    /** The next page to load of each tag. */
    private final HashMap<String, Integer> nextPages = new HashMap<String, Integer>();
    private TabListener tabListener;
    private PlayListener playListener;

    private ProgramManager() {
    }

    public static ProgramManager getInstance() {
        return INSTANCE;
    }

    public void setTabListener(TabListener listener) {
        tabListener = listener;
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    /** The list screen is gone: its listener hears nothing more. */
    public void release() {
        tabListener = null;
    }

    public synchronized ArrayList<VideoItem> getItems(String tag) {
        return items.get(tag);
    }

    public void loadTabs() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = DataApi.get(UrlParamsModel.getHttpUrl("weishi_tabs"));
                JSONArray array = json == null ? null : json.optJSONArray("tabs");
                ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    TabInfo tab = new TabInfo();
                    tab.name = array.optJSONObject(i).optString("name");
                    tab.tag = array.optJSONObject(i).optString("tag");
                    tabs.add(tab);
                }
                TabListener listener = tabListener;
                if (listener != null) {
                    if (tabs.isEmpty()) {
                        listener.onTabsLoadFailed();
                    } else {
                        listener.onTabsLoaded(tabs);
                    }
                }
            }
        });
    }

    /** The tag's first page, replacing what was loaded of it. */
    public void loadItems(String tag) {
        loadPage(tag, 1);
    }

    /** The page after the one that ends with lastItem. */
    public void loadNextPage(String tag, VideoItem lastItem) {
        Integer page;
        synchronized (this) {
            page = nextPages.get(tag);
            // the next page is asked for once
            lastItem.state = 0;
        }
        if (page != null) {
            loadPage(tag, page);
        }
    }

    private void loadPage(final String tag, final int page) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = DataApi.get(UrlParamsModel.getHttpUrl("weishi_items") + "?tag=" + tag + "&page=" + page);
                TabListener listener = tabListener;
                if (json == null) {
                    if (listener != null) {
                        listener.onItemsLoadFailed();
                    }
                    return;
                }
                ArrayList<VideoItem> loaded = new ArrayList<VideoItem>();
                JSONArray array = json.optJSONArray("items");
                for (int i = 0; array != null && i < array.length(); i++) {
                    loaded.add(parseItem(array.optJSONObject(i)));
                }
                boolean more = json.optBoolean("has_more");
                if (more && !loaded.isEmpty()) {
                    loaded.get(loaded.size() - 1).state = 1;
                }
                ArrayList<VideoItem> all;
                synchronized (ProgramManager.this) {
                    all = page == 1 ? new ArrayList<VideoItem>() : new ArrayList<VideoItem>(items.get(tag));
                    all.addAll(loaded);
                    items.put(tag, all);
                    nextPages.put(tag, page + 1);
                }
                if (listener != null) {
                    if (page == 1) {
                        listener.onItemsChanged(tag, all);
                    } else {
                        listener.onItemsAppended(tag, loaded);
                    }
                }
            }
        });
    }

    /** The addresses item plays from, the first that plays first. */
    public void requestPlayUrls(String tag, final VideoItem item, int position) {
        if (item == null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = DataApi.get(UrlParamsModel.getHttpUrl("weishi_play") + "?id=" + item.id);
                JSONArray array = json == null ? null : json.optJSONArray("urls");
                ArrayList<String> urls = new ArrayList<String>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    urls.add(array.optString(i));
                }
                PlayListener listener = playListener;
                if (listener != null) {
                    if (urls.isEmpty()) {
                        listener.onPlayUrlsLoadFailed();
                    } else {
                        listener.onPlayUrlsLoaded(urls, item);
                    }
                }
            }
        });
    }

    private static VideoItem parseItem(JSONObject o) {
        VideoItem item = new VideoItem();
        item.id = o.optString("id");
        item.videoTitle = o.optString("title");
        item.picUrl = o.optString("pic");
        item.url = o.optString("big_pic");
        item.providerName = o.optString("provider");
        item.providerHead = o.optString("provider_head");
        item.uploadTime = o.optLong("upload_time");
        item.likeCount = o.optInt("likes");
        return item;
    }
}
