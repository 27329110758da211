/*
 * Keeps a local cache of cloud items as JSON strings in one SharedPreferences file, and per-type
 * "cleared" flags in a second file, behind one lazily created instance. putCache writes one entry
 * per item and drops that item's earlier action entries first, while putDiscardItem removes an
 * item's cached actions and records a discard entry in its place. getUploadItems gathers the
 * stored JSON for one type and action into a JSONArray, and the remove methods delete entries by
 * prefix or by substring. Each write is committed synchronously, one commit per key.
 */
package com.alvilin.datacenter.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entries in cachePrefs use keys "type_itemId_action" from putCache or "itemId_type_discard" from
 * putDiscardItem; lookups and removals match keys by substring or by prefix, not by exact key.
 */
public final class CloudCache {

    /**
     * Created on the first getInstance call and shared by every later caller in the process.
     */
    private static CloudCache instance = null;
    /**
     * Holds JSON text under the keys described above; every value written by this class is a
     * String.
     */
    private SharedPreferences cachePrefs;
    /**
     * Holds only booleans under "<dataType>_clear" keys, kept apart from cachePrefs so getAll
     * scans never see them.
     */
    private SharedPreferences indexPrefs;

    private CloudCache(Context context) {
        cachePrefs = context.getSharedPreferences("local_cache_pref",
                Context.MODE_PRIVATE);

        indexPrefs = context.getSharedPreferences("local_cache_index_pref",
                Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used, and its application context is kept, so no Activity
     * is held by the instance.
     */
    public static final CloudCache getInstance(Context context) {
        if (instance == null) {
            instance = new CloudCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Both lists are filled once by the static block at class load: seven data types and two
     * discard actions.
     */
    public final static ArrayList<String> cacheTypes = new ArrayList<String>();
    public final static ArrayList<String> discardActions = new ArrayList<String>();

    static {
        cacheTypes.add("video_chase_drama");
        cacheTypes.add("video_favorite");
        cacheTypes.add("video_history");
        cacheTypes.add("tv_favorite");
        cacheTypes.add("tv_decode");
        cacheTypes.add("tv_common_use");
        cacheTypes.add("active");

        discardActions.add("add");
        discardActions.add("discard");
    }

    /**
     * 获得键包含dataType_putActionType的所有本地缓存
     * 
     * @param dataType
     * @param putActionType
     * @return JSONArray 上传数据
     */
    public final JSONArray getUploadItems(String dataType, String putActionType) {
        // Stays null when cachePrefs has no entries at all, but becomes an empty array when
        // entries exist and none match, so callers must handle both results.
        JSONArray uploadData = null;

        String key = dataType + "_" + putActionType;
        LogUtil.t("CloudStore", "getUploadItemCacheData key -- " + key);

        Map<String, ?> localCache = cachePrefs.getAll();

        if (localCache != null && !localCache.isEmpty()) {
            uploadData = new JSONArray();
            Set<String> cacheKeys = localCache.keySet();
            for (String cacheKey : cacheKeys) {
                // For dataType "video_favorite", action "add" matches "video_favorite_12_add" by
                // prefix and suffix; action "discard" matches "12_video_favorite_discard" by the
                // contains test.
                if (cacheKey.contains(key) || (cacheKey.startsWith(dataType + "_")
                        && cacheKey.endsWith("_" + putActionType))) {
                    try {
                        // An entry whose text is not valid JSON is logged and skipped, so the
                        // array can hold fewer items than the keys that matched.
                        JSONObject jo = new JSONObject((String) localCache
                                .get(cacheKey));
                        uploadData.put(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.t("CloudStore", "contains key -- " + key);
                }
            }
        }

        return uploadData;
    }

    /**
     * 缓存dataType类型的放弃数据
     * 
     * @param dataType
     * @param localDiscardData
     *            类型为dataType的所有放弃数据
     */
    public final void putDiscardItem(String dataType,
            HashMap<String, String> localDiscardData) {
        // Keys are read once, before any removal or write made in this call.
        Map<String, ?> allItems = cachePrefs.getAll();
        Set<String> allKeys = allItems.keySet();
        for (String key : localDiscardData.keySet()) {
            if (allItems != null && !allItems.isEmpty()) {
                for (String cacheKey : allKeys) {
                    // 如果有删除项的缓存
                    if (cacheKey.startsWith(dataType + "_" + key + "_")) {
                        cachePrefs.edit().remove(cacheKey).commit();
                    }
                }
            }
            LogUtil.t("CloudStore", "put " + localDiscardData.get(key)
                    + " to cache");
            // The id comes first here, so a later putCache prefix such as "tv_favorite_7_" does
            // not remove this discard entry.
            cachePrefs.edit()
                    .putString(key + "_" + dataType + "_discard",
                            localDiscardData.get(key)).commit();
        }
    }

    /**
     * 缓存cloudType云端的itemId的数据
     * 
     * @param cloudType
     * @param itemId
     * @param putActionType
     * @param itemJson
     * @return 是否写入成功
     */
    public final boolean putCache(String cloudType, String itemId,
            String putActionType, String itemJson) {
        // Any empty argument returns false before cachePrefs is touched.
        if (StringUtil2.isEmpty(cloudType)
                || StringUtil2.isEmpty(itemId) || StringUtil2.isEmpty(putActionType)
                || StringUtil2.isEmpty(itemJson)) {
            Log.e("CloudStore", "params not valid!!");
            return false;
        }
        LogUtil.t("CloudStore", "put cache --- " + itemJson);

        Map<String, ?> allItems = cachePrefs.getAll();
        if (allItems != null && !allItems.isEmpty()) {
            Set<String> allKeys = allItems.keySet();
            // Drops earlier actions for this item so one entry remains; by prefix,
            // "video_favorite_12_" leaves "video_favorite_123_add" in place.
            for (String key : allKeys) {
                if (key.startsWith(cloudType + "_" + itemId + "_")) {
                    cachePrefs.edit().remove(key).commit();
                }
            }
        }

        // Returns the result of commit(), which is true only once the write has been stored.
        return cachePrefs
                .edit()
                .putString(
                        cloudType + "_" + itemId + "_" + putActionType,
                        itemJson).commit();
    }

    /**
     * Matches by substring, so "12" also removes "video_favorite_123_add" and discard entries such
     * as "12_tv_favorite_discard".
     */
    public final void removeCacheByKey(String cacheKey) {
        if (StringUtil2.isEmpty(cacheKey)) {
            return;
        }

        Map<String, ?> allItems = cachePrefs.getAll();
        if (allItems != null && !allItems.isEmpty()) {
            Set<String> allKeys = allItems.keySet();
            for (String key : allKeys) {
                if (key.contains(cacheKey)) {
                    cachePrefs.edit().remove(key).commit();
                }
            }
        }

    }

    /**
     * 删除dataType类型itemId的缓存数据
     * 
     * @param dataType
     * @param itemId
     */
    public final void removeCacheItem(String dataType, String itemId) {
        // The type-first prefix removes only putCache entries, so discard entries for the same id
        // stay.
        String key = dataType + "_" + itemId;
        Map<String, ?> allItems = cachePrefs.getAll();
        if (allItems != null && !allItems.isEmpty()) {
            Set<String> allKeys = allItems.keySet();
            for (String cacheKey : allKeys) {
                if (cacheKey.startsWith(key + "_")) {
                    cachePrefs.edit().remove(cacheKey).commit();
                }
            }
        }
    }

    /**
     * 类型dataType的所有缓存数据是否已经清除
     * 
     * @param dataType
     * @return
     */
    public final boolean isCleared(String dataType) {
        // Types that were never set read as false.
        return indexPrefs.getBoolean(dataType + "_clear", false);
    }

    /**
     * 设置类型dataType的所有缓存数据是否已经清除
     * 
     * @param dataType
     * @param cleared
     * @return
     */
    public final boolean setCleared(String dataType, boolean cleared) {
        // Returns the result of commit().
        return indexPrefs.edit().putBoolean(dataType + "_clear", cleared)
                .commit();
    }

}
