/*
 * Builds the path names and per-path event names used for plugin statistics. PATH_NAMES and EVENTS
 * are parallel tables indexed by group, so each row of EVENTS applies to every path in the same
 * row of PATH_NAMES. getPathNames flattens all groups in order, while getPathEvents merges the
 * per-group maps that createEvents builds. One shared instance holds both tables.
 */
package com.alvilin.plugincenter.misc.statistic.plugin;

import com.google.gson.Gson;
import com.alvilin.base.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathStatistics {

    private static final String TAG = "PathStatistics";

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static PathStatistics sInstance;

    private String[][] PATH_NAMES = {
        {
            "主页_搜索",
            "电影_搜索",
            "电视剧_搜索",
            "动漫_搜索",
            "少儿_搜索",
            "综艺_搜索",
            "纪录片_搜索",
            "@视天下_搜索",
            "企鹅影院_搜索",
            "鼎级剧场_搜索"
        },
        {
            "大家都在看"
        },
        {
            "演员关联"
        }
    };

    /**
     * These indices select the same row in both PATH_NAMES and EVENTS.
     */
    private static final int SEARCH_INDEX = 0;
    private static final int RECOMMEND_INDEX = 1;
    private static final int ARTIST_INDEX = 2;

    /**
     * Needs at least as many rows as PATH_NAMES, or createEvents throws
     * ArrayIndexOutOfBoundsException for a missing row.
     */
    private String[][] EVENTS = {
            {"列表", "详情", "播放"},
            {"点击", "详情", "播放"},
            {"点击", "详情", "播放"}
    };

    private PathStatistics() {
    }

    public static PathStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new PathStatistics();
        }
        return sInstance;
    }

    public List<String> getPathNames() {
        List<String> pathList = new ArrayList<>();
        for (String[] path : PATH_NAMES) {
            pathList.addAll(Arrays.asList(path));
        }
        LogUtil.d(TAG, "pathList is " + pathList.toString());
        return pathList;
    }

    public Map<String, List<String>> getPathEvents() {
        Map<String, List<String>> eventsMap = new HashMap<>();
        // If a path name appeared in two groups, the later group's events would replace the
        // earlier ones.
        eventsMap.putAll(createEvents(SEARCH_INDEX));
        eventsMap.putAll(createEvents(RECOMMEND_INDEX));
        eventsMap.putAll(createEvents(ARTIST_INDEX));
        LogUtil.i(TAG, "eventsMap is " + new Gson().toJson(eventsMap));
        return eventsMap;
    }

    private Map<String, List<String>> createEvents(int index) {
        Map<String, List<String>> eventsMap = new HashMap<>();
        for (String path : PATH_NAMES[index]) {
            List<String> eventList = new ArrayList<>();
            for (String event : EVENTS[index]) {
                // For example, path "演员关联" with event "播放" yields "演员关联_播放".
                eventList.add(path + "_" + event);
            }
            eventsMap.put(path, eventList);
        }
            return eventsMap;
    }
}
