/*
 * Converts watch-history bookmarks between the server's JSON and Bookmark objects. parseBookmarks
 * turns a downloaded data array into a map keyed by pid. buildBookmarkBatch and buildRemoveBatch
 * turn pending SyncStore records into UploadBatch objects: the first reloads each bookmark from
 * VideoDbOperator and writes it with toJson, and the second sends only pids. Each JSON key maps to
 * the same Bookmark field in both directions, except is_delete, which is read into version but
 * always written as 0.
 */
package com.alvilin.livevideo.sync;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.livevideo.sync.SyncStore.SyncRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookmarkJson {

    /**
     * 解析远程服务端的记录
     * @param result 远程返回的data数组
     * @return 解析好的记录Map
     */
    public static HashMap<String, Bookmark> parseBookmarks(String result) {
        HashMap<String, Bookmark> bookmarks = new HashMap<>();
        // An empty result skips parsing, and the empty map is returned rather than null.
        if (StringUtil.isNotEmpty(result)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not an object, or one without info, throws inside the
                    // loop; the catch below ends parsing, so the map keeps only the entries read
                    // before it.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String pid = jsonObject.optString("pid");
                    // is_delete defaults to 0 when absent and is kept in version, where
                    // syncRemoteHistories treats 1 as deleted on the server.
                    int isDelete = jsonObject.optInt("is_delete", 0);
                    // Entries without a pid are skipped, and a repeated pid overwrites the earlier
                    // entry, so the last one in the array wins.
                    if (StringUtil.isNotEmpty(pid)) {
                        Bookmark bookmark = new Bookmark();
                        bookmark.key = pid;
                        // update_time goes into duration, the field syncRemoteHistories compares
                        // to tell which side changed last.
                        bookmark.duration = jsonObject.optLong("update_time");
                        JSONObject infoObj = jsonObject.optJSONObject("info");
                        bookmark.finished = infoObj.optInt("like_state");
                        bookmark.createTime = infoObj.optInt("last_position");
                        bookmark.playedPosition = infoObj.optInt("duration");
                        bookmark.quality = infoObj.optInt("episode_num");
                        bookmark.fileSize = infoObj.optInt("total_play_time");
                        bookmark.channelId = infoObj.optString("episode_title");
                        bookmark.cover = infoObj.optString("tag_text");
                        bookmark.description = infoObj.optString("tag_type");
                        bookmark.version = isDelete;
                        bookmarks.put(pid, bookmark);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bookmarks;
    }

    /**
     * Returns null when there are no actions or no JSON was produced, so callers must check before
     * sending. The batch keeps the full actions list, not just the records that reached the JSON.
     */
    public static UploadBatch buildBookmarkBatch(ArrayList<SyncRecord> actions, String uId) {
        UploadBatch batch = null;
        if (!CollectionUtil.isEmpty(actions)) {
            JSONArray bookmarkJsonArray = toBookmarkJsonArray(actions);
            if (bookmarkJsonArray.length() > 0) {
                batch = new UploadBatch(uId, actions, bookmarkJsonArray);
            }
        }
        return batch;
    }

    /**
     * Follows the same null rule, but the JSON holds only pid objects, so removals need no
     * database lookup.
     */
    public static UploadBatch buildRemoveBatch(ArrayList<SyncRecord> actions, String uId) {
        UploadBatch batch = null;
        if (!CollectionUtil.isEmpty(actions)) {
            JSONArray jsonarray = toIdJsonArray(actions);
            if (jsonarray.length() > 0) {
                batch = new UploadBatch(uId, actions, jsonarray);
            }
        }
        return batch;
    }

    private static JSONArray toBookmarkJsonArray(ArrayList<SyncRecord> records) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (CollectionUtil.isNotEmpty(records)) {
                // 200 is passed as the fallback for the online sync_max_count setting, which caps
                // how many bookmarks go into one upload.
                int maxCountLimit = OnlineParamsLoader.getInt("sync_max_count", 200);

                ArrayList<String> pids = new ArrayList<>();
                for (SyncRecord record : records) {
                    pids.add(record.pid);
                }
                ArrayList<Bookmark> bookmarks = VideoDbOperator.queryRecords(pids);
                // The cap shrinks to the query size. For example, a limit of 200 with 50 rows
                // sends 50, while 350 rows sends only the first 200.
                if (maxCountLimit >= bookmarks.size()) {
                    maxCountLimit = bookmarks.size();
                }
                for (int i = 0; i < maxCountLimit; i++) {
                    Bookmark bookmark = bookmarks.get(i);
                    // Null entries are skipped but still use up a slot, so the array can be
                    // shorter than the cap.
                    if (bookmark != null) {
                        jsonArray.put(toJson(bookmark));
                    }
                }
            }
        } catch (Exception e) {
            // A failure keeps whatever was added so far; an empty array makes buildBookmarkBatch
            // return null.
            e.printStackTrace();
        }
        return jsonArray;
    }

    private static JSONArray toIdJsonArray(ArrayList<SyncRecord> records) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (CollectionUtil.isNotEmpty(records)) {
                for (SyncRecord record : records) {
                    jsonArray.put(toIdJson(record));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private static JSONObject toJson(Bookmark bookmark) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", bookmark.key);
            jsonObject.put("update_time", bookmark.duration);
            // Deletions never go out here; removals use toIdJson instead.
            jsonObject.put("is_delete", 0);
            JSONObject infoObject = new JSONObject();
            infoObject.put("like_state", bookmark.finished);
            infoObject.put("last_position", bookmark.createTime);
            infoObject.put("duration", bookmark.playedPosition);
            infoObject.put("episode_num", bookmark.quality);
            infoObject.put("total_play_time", bookmark.fileSize);
            infoObject.put("episode_title", bookmark.channelId);
            infoObject.put("tag_text", bookmark.cover);
            infoObject.put("tag_type", bookmark.description);
            jsonObject.put("info", infoObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static JSONObject toIdJson(SyncRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put("pid", record.pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
