package com.alvilin.tv.channel.db;

import android.content.Context;
import android.util.Log;

import com.alvilin.tv.channel.model.ChannelCategory;
import com.alvilin.tv.channel.model.ChannelInfo;
import com.alvilin.tv.channel.model.ChannelSource;
import com.alvilin.tv.channel.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The older live-TV screen's channel store: the channels (default ones and custom ones, category
 * "5", numbered from 1000) with what the viewer did with them, the categories of the panel and
 * the sources with their decoder. Kept as three JSON files (tv_channels.json, tv_categories.json,
 * tv_sources.json) in the app's files; the last channel and the list sequences are kept in the
 * live-TV preferences. Readers get copies. Written from its callers.
 */
public final class ChannelManager {

    private static final String TAG = "ChannelManager";
    private static final String CUSTOM = "5";
    private static final int COMMON_MAX = 20;

    private static ChannelManager instance;

    private final Context context;
    private final Map<String, ChannelInfo> channels = new LinkedHashMap<String, ChannelInfo>();
    private final List<ChannelCategory> categories = new ArrayList<ChannelCategory>();
    private final Map<String, ChannelSource> sources = new LinkedHashMap<String, ChannelSource>();
    /** Channels marked by updateChannel(key), written by saveUpdatedChannels. */
    private final Set<String> updated = new HashSet<String>();

    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ChannelManager(context.getApplicationContext());
        }
        return instance;
    }

    private ChannelManager(Context context) {
        this.context = context;
        initChannels();
    }

    /** Reads the store from its files. */
    public synchronized void initChannels() {
        channels.clear();
        for (JSONObject o : read("tv_channels.json")) {
            ChannelInfo c = ChannelInfo.fromJson(o);
            channels.put(c.id, c);
        }
        categories.clear();
        for (JSONObject o : read("tv_categories.json")) {
            categories.add(new ChannelCategory(o.optInt("order"), o.optInt("type"), o.optString("title"),
                    o.optString("model")));
        }
        sources.clear();
        for (JSONObject o : read("tv_sources.json")) {
            ChannelSource s = new ChannelSource(o.optString("url"), o.optString("channel"), o.optInt("num"),
                    o.optString("name"), o.optString("group", null));
            s.decoderType = o.optInt("decoder");
            s.playCount = o.optInt("played");
            s.errorCount = o.optInt("failed");
            sources.put(s.url, s);
        }
    }

    // ---- channels

    public synchronized boolean isChannelListEmpty() {
        return getDefaultChannels().isEmpty();
    }

    public synchronized boolean needsChannelSync() {
        return isChannelListEmpty();
    }

    public String getChannelKey(ChannelInfo channel) {
        return channel.id;
    }

    /** The visible channels that are not custom ones, by number. */
    public synchronized List<ChannelInfo> getDefaultChannels() {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        for (ChannelInfo c : channels.values()) {
            if (c.status && !c.categories.contains(CUSTOM)) {
                list.add(new ChannelInfo(c));
            }
        }
        return byNumber(list);
    }

    public synchronized List<ChannelInfo> getChannelsByCategory(String category) {
        return getChannelsByType(category);
    }

    public synchronized List<ChannelInfo> getChannelsByType(String type) {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        for (ChannelInfo c : channels.values()) {
            if (c.status && c.categories.contains(type)) {
                list.add(new ChannelInfo(c));
            }
        }
        return byNumber(list);
    }

    public synchronized List<ChannelInfo> getChannelsByTypeAndRegion(String type, String region) {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        for (ChannelInfo c : getChannelsByType(type)) {
            if (region != null && region.equals(c.province)) {
                list.add(c);
            }
        }
        return list;
    }

    public synchronized List<ChannelInfo> getRegionChannels(String region) {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        for (ChannelInfo c : getDefaultChannels()) {
            if (region != null && region.equals(c.province)) {
                list.add(c);
            }
        }
        return list;
    }

    public synchronized List<ChannelInfo> getFavoriteChannels() {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        for (ChannelInfo c : channels.values()) {
            if (c.status && c.favorite) {
                list.add(new ChannelInfo(c));
            }
        }
        return byNumber(list);
    }

    /** The channels watched most, longest first, at most 20. */
    public synchronized List<ChannelInfo> getCommonChannels() {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        for (ChannelInfo c : channels.values()) {
            if (c.status && c.usedTime > 0) {
                list.add(new ChannelInfo(c));
            }
        }
        Collections.sort(list, new Comparator<ChannelInfo>() {
            @Override
            public int compare(ChannelInfo a, ChannelInfo b) {
                return Long.compare(b.usedTime, a.usedTime);
            }
        });
        return list.size() > COMMON_MAX ? new ArrayList<ChannelInfo>(list.subList(0, COMMON_MAX)) : list;
    }

    /** The channel played last, or null. */
    public synchronized ChannelInfo getLastChannel() {
        ChannelInfo c = channels.get(FileUtils.getString(context, "last_channel"));
        return c == null || !c.status ? null : new ChannelInfo(c);
    }

    /** Stores channels of a list, keeping what the viewer did with those already stored. */
    public synchronized void insertChannels(List<ChannelInfo> list) {
        for (ChannelInfo c : list) {
            put(c);
        }
        writeChannels();
    }

    /** Marks a channel changed on the server; saveUpdatedChannels writes it. */
    public synchronized void updateChannel(String key) {
        updated.add(key);
    }

    public synchronized boolean saveUpdatedChannels(List<ChannelInfo> list) {
        for (ChannelInfo c : list) {
            if (c.status && updated.contains(c.id)) {
                put(c);
            }
        }
        updated.clear();
        return writeChannels();
    }

    public synchronized void removeChannel(String key) {
        updated.remove(key);
        if (channels.remove(key) != null) {
            writeChannels();
        }
    }

    /**
     * Writes what the viewer changed on a channel: its favourite flag, its click count, the
     * source playing, its watch time. A click also makes it the last channel.
     */
    public synchronized void updateChannel(ChannelInfo channel, boolean favorite, boolean click, boolean url,
            boolean usedTime) {
        ChannelInfo stored = channels.get(channel.id);
        if (stored == null) {
            return;
        }
        if (favorite) {
            stored.favorite = channel.favorite;
        }
        if (click) {
            stored.clickCount = channel.clickCount;
            FileUtils.putString(context, "last_channel", channel.id);
        }
        if (url) {
            stored.url = channel.url;
        }
        if (usedTime) {
            stored.usedTime = channel.usedTime;
        }
        writeChannels();
    }

    /** Empties the default channels, so that the next channel list fills them again. */
    public synchronized void resetDefaultChannels() {
        for (ChannelInfo c : new ArrayList<ChannelInfo>(channels.values())) {
            if (!c.categories.contains(CUSTOM)) {
                channels.remove(c.id);
            }
        }
        FileUtils.putString(context, "default_channel_sequence", "");
        writeChannels();
    }

    /** Drops the kept copy of the store and reads it again. */
    public synchronized void resetChannelCache() {
        initChannels();
    }

    // ---- custom channels

    public synchronized boolean hasCustomChannels() {
        return !getChannelsByType(CUSTOM).isEmpty();
    }

    public synchronized boolean needsCustomSync() {
        return !hasCustomChannels();
    }

    /** Puts a custom channel at the end of the custom order. */
    public synchronized void appendCustomChannel(String key) {
        String order = FileUtils.getString(context, "custom_channel_order");
        FileUtils.putString(context, "custom_channel_order", order.isEmpty() ? key : order + "," + key);
    }

    /** Replaces the custom channels with the imported ones. */
    public synchronized void saveCustomChannels(List<ChannelInfo> list) {
        removeCustom();
        insertChannels(list);
    }

    /** Replaces the custom channels with the server's; false when they could not be kept. */
    public synchronized boolean addRemoteCustomChannels(List<ChannelInfo> list) {
        removeCustom();
        for (ChannelInfo c : list) {
            if (!c.categories.contains(CUSTOM)) {
                c.categories.add(CUSTOM);
            }
            put(c);
            appendCustomChannel(c.id);
        }
        return writeChannels();
    }

    public synchronized void deleteCustomChannels() {
        removeCustom();
        writeChannels();
    }

    public synchronized void removeCustomChannels() {
        deleteCustomChannels();
    }

    /** Forgets what was kept of the custom channels: their order, sequence and sources. */
    public synchronized void clearCustomData() {
        FileUtils.putString(context, "custom_channel_order", "");
        FileUtils.putString(context, "custom_channel_sequence", "");
        for (ChannelSource s : new ArrayList<ChannelSource>(sources.values())) {
            if (s.num >= 1000) {
                sources.remove(s.url);
            }
        }
        writeSources();
    }

    // ---- categories

    public synchronized boolean isChannelCategoryEmpty() {
        return categories.isEmpty();
    }

    public synchronized boolean needsCategoryUpdate() {
        return categories.isEmpty();
    }

    public synchronized void clearChannelCategories() {
        categories.clear();
        writeCategories();
    }

    public synchronized void saveChannelCategories(List<ChannelCategory> list) {
        categories.addAll(list);
        writeCategories();
    }

    /** The categories by place in their order: 0 the first. */
    public synchronized HashMap<Integer, ChannelCategory> getCategories() {
        List<ChannelCategory> sorted = new ArrayList<ChannelCategory>(categories);
        Collections.sort(sorted, new Comparator<ChannelCategory>() {
            @Override
            public int compare(ChannelCategory a, ChannelCategory b) {
                return a.order - b.order;
            }
        });
        HashMap<Integer, ChannelCategory> map = new HashMap<Integer, ChannelCategory>();
        for (ChannelCategory c : sorted) {
            ChannelCategory copy = new ChannelCategory(c.order, c.type, c.name, c.key);
            copy.id = map.size();
            map.put(copy.id, copy);
        }
        return map;
    }

    // ---- sources

    public synchronized boolean isSourceTableEmpty() {
        return sources.isEmpty();
    }

    public ChannelSource createSource(ChannelInfo channel) {
        ChannelSource source = new ChannelSource(channel.url, channel.id, channel.num, channel.name, channel.group);
        source.decoderType = channel.decoderType;
        return source;
    }

    public synchronized ChannelSource getSource(String url) {
        return url == null ? null : sources.get(url);
    }

    /** Adds a source not yet kept. */
    public synchronized void insertSource(ChannelSource source) {
        if (source.url != null && !sources.containsKey(source.url)) {
            sources.put(source.url, source);
            writeSources();
        }
    }

    public synchronized void addSource(ChannelSource source) {
        insertSource(source);
    }

    /** Keeps a source, replacing one with its address. */
    public synchronized void saveSource(ChannelSource source) {
        if (source.url != null) {
            sources.put(source.url, source);
            writeSources();
        }
    }

    /** Writes a source's decoder, or counts one play or one failure of it. */
    public synchronized void updateSource(ChannelSource source, boolean decoder, boolean played, boolean failed) {
        ChannelSource stored = sources.get(source.url);
        if (stored == null) {
            stored = source;
            sources.put(source.url, source);
        }
        if (decoder) {
            stored.decoderType = source.decoderType;
        }
        if (played) {
            stored.playCount++;
        }
        if (failed) {
            stored.errorCount++;
        }
        writeSources();
    }

    /** A source the server no longer lists. */
    public synchronized void disableChannelUrl(String url) {
        if (sources.remove(url) != null) {
            writeSources();
        }
    }

    // ---- files

    private void put(ChannelInfo c) {
        ChannelInfo stored = channels.get(c.id);
        ChannelInfo copy = new ChannelInfo(c);
        if (stored != null) {
            copy.favorite = stored.favorite;
            copy.usedTime = stored.usedTime;
            copy.clickCount = stored.clickCount;
            if (stored.url != null && copy.urls.contains(stored.url)) {
                copy.url = stored.url;
            }
        }
        channels.put(c.id, copy);
    }

    private void removeCustom() {
        for (ChannelInfo c : new ArrayList<ChannelInfo>(channels.values())) {
            if (c.categories.contains(CUSTOM)) {
                channels.remove(c.id);
            }
        }
    }

    private static List<ChannelInfo> byNumber(List<ChannelInfo> list) {
        Collections.sort(list, new Comparator<ChannelInfo>() {
            @Override
            public int compare(ChannelInfo a, ChannelInfo b) {
                return a.num - b.num;
            }
        });
        return list;
    }

    private boolean writeChannels() {
        JSONArray a = new JSONArray();
        for (ChannelInfo c : channels.values()) {
            a.put(c.toJson());
        }
        return write("tv_channels.json", a);
    }

    private boolean writeCategories() {
        JSONArray a = new JSONArray();
        try {
            for (ChannelCategory c : categories) {
                a.put(new JSONObject().put("order", c.order).put("type", c.type).put("title", c.name)
                        .put("model", c.key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return write("tv_categories.json", a);
    }

    private boolean writeSources() {
        JSONArray a = new JSONArray();
        try {
            for (ChannelSource s : sources.values()) {
                a.put(new JSONObject().put("url", s.url).put("channel", s.channelId).put("num", s.num)
                        .put("name", s.name).put("group", s.group).put("decoder", s.decoderType)
                        .put("played", s.playCount).put("failed", s.errorCount));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return write("tv_sources.json", a);
    }

    private boolean write(String name, JSONArray a) {
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
            try {
                out.write(a.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "write " + name + " failed: " + e);
            return false;
        }
    }

    private List<JSONObject> read(String name) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return list;
        }
        try {
            JSONArray a = new JSONArray(FileUtils.readString(new FileInputStream(file)));
            for (int i = 0; i < a.length(); i++) {
                list.add(a.getJSONObject(i));
            }
        } catch (Exception e) {
            Log.w(TAG, "read " + name + " failed: " + e);
        }
        return list;
    }
}
