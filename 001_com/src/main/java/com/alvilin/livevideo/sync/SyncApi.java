/*
 * Builds and sends the watch-history sync requests: a GET for cloud history and two JSON POSTs
 * that upload or remove bookmarks. Each call looks up its URL in UrlParamsModel under its own key,
 * appends the openId as a query parameter and hands the request to HttpConnectManager with a retry
 * count of 2. buildSyncBody turns sync records into the SyncUploadData that the two POST calls
 * send, and bookmarkToJson builds each entry of its JSON array. Replies go to the caller's
 * OnRequestListener.
 */
package com.alvilin.livevideo.sync;

import android.support.annotation.NonNull;
import android.util.Log;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;

import shared.util.text.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 观看记录接口类。
 */

public final class SyncApi {

    /**
     * 拉取部分云端播放记录
     */
    public static void getHistories(@NonNull OnRequestListener listener, @NonNull String openId) {
        // An empty URL returns before the listener is set, so no callback follows; exceptions are
        // only printed.
        try {
            Request request = new Request();

            String url = UrlParamsModel.getHttpUrl("history_sync_list");
            if (StringUtil.isEmpty(url)) {
                Log.d("SyncApi", "getHistories: empty url ?????? ");
                return;
            }
            url = appendOpenId(url, openId);
            LogUtil.t("SyncApi", "url = " + url);

            request.setUrl(url);
            // The tag here is the openId, while update and remove tag with the
            // SyncUploadData. Request types 1, 2 and 3 tell the three calls apart.
            request.setTag(openId);
            request.setRetryCount(2);
            request.setRequestType(1);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(false);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("history_sync_list"));
            // The GET sends only the base headers, while the POST calls add a JSON Content-Type.
            List<NameValuePair> header = HttpUtil.getBaseHttpHeader();
            request.setHttpHead(header);
            HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateHistories(@NonNull OnRequestListener listener,
                                       @NonNull SyncUploadData clickListener) {
        // Posts the SyncUploadData body to the update URL; the openId in the query comes from the
        // same object.
        try {
            Request request = new Request();
            String url = UrlParamsModel.getHttpUrl("history_sync_update");
            if (StringUtil.isEmpty(url)) {
                Log.d("SyncApi", "updateHistories: empty url ?????? ");
                return;
            }
            url = appendOpenId(url, clickListener.openId);
            LogUtil.t("SyncApi", "updateHistories url = " + url);
            LogUtil.t("SyncApi", "updateHistories body : " + clickListener.body);
            request.setUrl(url);
            request.setRetryCount(2);
            // The tag carries the SyncUploadData, with its records and body, through to the
            // response callback.
            request.setTag(clickListener);
            request.setRequestType(2);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(false);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("history_sync_update"));
            List<NameValuePair> header = HttpUtil.getBaseHttpHeader();
            header.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(header);
            // The body is the JSON array's string form, encoded as UTF-8.
            request.setPostEntity(new StringEntity(clickListener.body.toString(), "utf-8"));
            HttpConnectManager.getInstance().doPost(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SyncUploadData buildSyncBody(ArrayList<SyncDatabase.SyncRecord> records, @NonNull String openId) {
        // A null return means there is nothing to post: either the record list is null or empty,
        // or no bookmark became an entry.
        if (CollectionUtil.isEmpty(records)) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            if (CollectionUtil.isNotEmpty(records)) {
                // At most sync_max_count bookmarks, 200 by default, go into one body. For example,
                // 350 matching bookmarks give 200 entries and 120 give 120. The returned data
                // still holds every record passed in.
                int maxCount = OnlineParamsLoader.getInt("sync_max_count", 200);
                ArrayList<String> pids = new ArrayList<>();
                for (SyncDatabase.SyncRecord record : records) {
                    pids.add(record.pid);
                }
                // Bookmarks are looked up by each record's pid; the cap below counts the returned
                // bookmarks, not the records.
                ArrayList<Bookmark> bookmarks = VideoDbOperator.queryRecords(pids);
                if (maxCount >= bookmarks.size()) {
                    maxCount = bookmarks.size();
                }
                for (int i = 0; i < maxCount; i++) {
                    Bookmark bookmark = bookmarks.get(i);
                    // Null bookmarks are skipped but still use up the cap, so three nulls among
                    // the first 200 leave 197 entries.
                    if (bookmark == null) {
                        continue;
                    }
                    JSONObject jsonObject = bookmarkToJson(bookmark);
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            // An exception stops the loop; entries already added are still returned, and if none
            // were added the result is null.
            e.printStackTrace();
        }
        if (jsonArray.length() <= 0) {
            return null;
        }
        return new SyncUploadData(openId, records, jsonArray);
    }

    public static void removeHistories(@NonNull OnRequestListener listener,
                                       @NonNull SyncUploadData clickListener) {
        // Same as updateHistories except for the URL key, request type 3 and the entity charset.
        try {
            Request request = new Request();
            String url = UrlParamsModel.getHttpUrl("history_sync_remove");
            if (StringUtil.isEmpty(url)) {
                Log.d("SyncApi", "removeHistories: empty url ?????? ");
                return;
            }
            url = appendOpenId(url, clickListener.openId);
            LogUtil.t("SyncApi", "removeHistories url = " + url);
            LogUtil.t("SyncApi", "removeHistories body : " + clickListener.body);
            request.setUrl(url);
            request.setTag(clickListener);
            request.setRetryCount(2);
            request.setRequestType(3);
            request.setOnRequestListener(listener);
            request.setHasCacheControl(false);
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("history_sync_remove"));
            List<NameValuePair> header = HttpUtil.getBaseHttpHeader();
            header.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(header);
            // No charset is passed here, so StringEntity uses its own default rather than the
            // utf-8 given in updateHistories.
            request.setPostEntity(new StringEntity(clickListener.body.toString()));
            HttpConnectManager.getInstance().doPost(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String appendOpenId(@NonNull String url, @NonNull String openId) {
        // & is used when the URL already has a query string, otherwise ? starts one; openId is
        // added as given.
        if (url.contains("?")) {
            return LogHelper.joinParams(url, "&openId=", openId);
        } else {
            return LogHelper.joinParams(url, "?openId=", openId);
        }
    }

    private static JSONObject bookmarkToJson(Bookmark bookmark) {
        // One server entry per bookmark: pid and update_time at the top, is_delete fixed at 0, and
        // play details in a nested info object. If a put throws, the object is returned with only
        // the fields set up to that point.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", bookmark.key);
            jsonObject.put("update_time", bookmark.lastPlayTime);
            jsonObject.put("is_delete", 0);
            JSONObject info = new JSONObject();
            info.put("like_state", bookmark.favorite);
            info.put("last_position", bookmark.progress);
            info.put("duration", bookmark.duration);
            info.put("episode_num", bookmark.playCount);
            info.put("total_play_time", bookmark.playTime);
            info.put("episode_title", bookmark.subtitle);
            info.put("tag_text", bookmark.uuid);
            info.put("tag_type", bookmark.extraInfo);
            jsonObject.put("info", info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


}
