/*
 * Turns bookmarks into one JSON array of bookmark keys per source type and keeps these strings for
 * getRecords. The constructor requests the online "post_request_config" param, and its callback
 * sets config, which updateRecords reads. updateRecords sorts by duration, filters by watch
 * progress, groups, caps and serializes. getRecords returns the stored string, or an empty array
 * for an unknown category. Both methods lock the single instance.
 */
package com.alvilin.livevideo.core;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.critical.parser.JsonDataParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RecordCache {

    private static RecordCache instance;

    /**
     * Gson writes an empty list as "[]"; this is returned for categories with no stored records.
     */
    private final static String emptyListJson = new Gson().toJson(new ArrayList<Bookmark>());

    private Map<Integer, String> recordsByCategory = new HashMap<Integer, String>();

    public synchronized static RecordCache getInstance() {
        if (null == instance) {
            instance = new RecordCache();
        }
        return instance;
    }

    private RecordConfig config;

    private RecordCache() {

        OnlineParamsLoader.readParamConfig(new ParamParser("post_request_config", true) {
            @Override
            public final void parse(String content) {
                try {
                    LogUtil.d("RecordCache", "updateParams  content = " + content);
                    config = (RecordConfig) new JsonDataParser(RecordConfig.class).parseData(content);
                    LogUtil.i("RecordCache", config.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed parse or a null result falls back to the defaults of 200 records and
                // 0.1.
                if (config == null) {
                    config = new RecordConfig();
                }
            }
        });
    }

    private class RecordConfig {
        @SerializedName("max_history_record_count")
        private int maxRecordCount = 200;
        
        @SerializedName("min_duration_percent")
        private float minDurationPercent = 0.1f;

        public RecordConfig() {
        }

        public final int getMaxRecordCount() {
            // A negative count falls back to 200.
            return maxRecordCount >= 0 ? maxRecordCount : 200;
        }

        public final float getMinDurationPercent() {
            // A value outside 0..1 falls back to 0.1; for example, 1.5 gives 0.1.
            return minDurationPercent >=0 && minDurationPercent <=1 ? minDurationPercent : 0.1f;
        }

        @Override
        public String toString() {
            return "OnlineParams{" +
                    "maxRecordCount=" + maxRecordCount +
                    ", minDurationPercent=" + minDurationPercent +
                    '}';
        }
    }

    public final synchronized void updateRecords(List<Bookmark> list) {
        LogUtil.i("RecordCache", "try to update record cache.");
        // A null or empty list leaves all stored records as they were.
        if (list == null || list.size() <= 0) {
            return;
        }
        // Sorted with the longest duration first, so the cap below keeps the longest bookmarks in
        // each category.
        Collections.sort(list, recordOrder);
        Map<Integer, List<String>> tempRecords = new HashMap<Integer, List<String>>();
        for (Bookmark bm : list) {
            boolean willReport = false;
            // Only enabled bookmarks (status 1) count. A finished one always counts. Otherwise
            // duration must be > 0, and playTime 0 counts. Any other playTime must reach the
            // minimum share. Example: 30/600 = 0.05 < 0.1, so it is skipped.
            if (bm != null && bm.isEnabled()) {
                if (bm.isFinished()) {
                    willReport = true;
                } else {
                    if (bm.duration > 0) {
                        if (bm.playTime == 0) {
                            willReport = true;
                        } else {
                            float timePercent = bm.playTime * 1.0f / bm.duration;
                            willReport = (timePercent >= config.getMinDurationPercent());
                        }
                    }
                }
            }
            if (willReport) {
                // Keys are grouped by sourceType and keep the duration order within each group.
                if (tempRecords.containsKey(bm.sourceType)) {
                    tempRecords.get(bm.sourceType).add(bm.key);
                } else {
                    List<String> ids = new ArrayList<String>();
                    ids.add(bm.key);
                    tempRecords.put(bm.sourceType, ids);
                }
            }
        }
        Set<Integer> cats = tempRecords.keySet();
        for (int category : cats) {
            List<String> ids = tempRecords.get(category);
            // Example: 250 keys with a limit of 200 keep the first 200. Only categories present in
            // this list are rewritten; the others keep their earlier JSON.
            if (ids.size() > config.getMaxRecordCount()) {
                ids = ids.subList(0, config.getMaxRecordCount());
            }
            String json = new Gson().toJson(ids);
            recordsByCategory.put(category, json);
            LogUtil.i("RecordCache", "category " + category + ", ids: " + json);
        }
    }

    public final synchronized String getRecords(int category) {
        return recordsByCategory.get(category) == null ? emptyListJson : recordsByCategory.get(category);
    }

    private final Comparator<Bookmark> recordOrder = new Comparator<Bookmark>() {
        @Override
        public final int compare(Bookmark o1, Bookmark o2) {
            // o2 minus o1 orders larger durations first.
            return (int) (o2.duration - o1.duration);
        }
    };
}
