/*
 * Builds the three history-sync HTTP calls: a GET that lists histories for an openId, and two JSON
 * POSTs that push an UploadBatch of updates or of removals. Each method looks up its URL and host
 * key under one configuration key and appends the openId as a query parameter. It then fills a
 * Request with two retries, no cache control, the base headers and the caller's listener, and
 * hands it to the shared HttpConnectManager. A missing URL makes the method return without
 * sending, and any exception is printed and swallowed, so in both cases the caller gets nothing
 * back from this class.
 */
package com.alvilin.livevideo.sync;

import android.util.Log;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

final class HistorySyncApi {

    /**
     * Sends the list request for one user, and uses the openId as the request tag.
     */
    public static void getHistories(OnRequestListener onRequestListener, String openId) {
        try {
            Request request = new Request();
            String url = UrlParamsModel.getHttpUrl("history_sync_list");
            // With no configured URL nothing is sent, and the listener is never handed to the
            // manager.
            if (StringUtil.isEmpty(url)) {
                Log.d("SyncApi", "getHistories: empty url ?????? ");
                return;
            }
            // Picks the separator from the existing URL: "/list" becomes "/list?openId=abc", while
            // "/list?v=1" becomes "/list?v=1&openId=abc".
            url += url.contains("?") ? ("&openId=" + openId) : ("?openId=" + openId);
            LogUtil.t("SyncApi", "url = " + url);
            request.setUrl(url);
            request.setTag(openId);
            request.setRetryCount(2);
            request.setRequestType(1);
            request.setOnRequestListener(onRequestListener);
            request.setHasCacheControl(false);
            // The host key comes from the same configuration key as the URL, so the two stay
            // paired.
            request.setRefreshServerHostKey(
                    UrlParamsModel.getHttpHostKey("history_sync_list"));
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            HttpConnectManager.getInstance().doGet(request);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the batch's JSON to the update endpoint under the batch's uid, and tags the request
     * with the whole batch rather than the uid.
     */
    public static void updateHistories(OnRequestListener onRequestListener, UploadBatch batch) {
        try {
            Request request = new Request();
            String url = UrlParamsModel.getHttpUrl("history_sync_update");
            if (StringUtil.isEmpty(url)) {
                Log.d("SyncApi", "updateHistories: empty url ?????? ");
                return;
            }
            url += url.contains("?") ? ("&openId=" + batch.uid) : ("?openId=" + batch.uid);
            LogUtil.t("SyncApi","updateHistories url = " + url);
            LogUtil.t("SyncApi","updateHistories body : " + batch.json);
            request.setUrl(url);
            request.setRetryCount(2);
            request.setTag(batch);
            request.setRequestType(2);
            request.setOnRequestListener(onRequestListener);
            request.setHasCacheControl(false);
            request.setRefreshServerHostKey(
                    UrlParamsModel.getHttpHostKey("history_sync_update"));
            // Adds the JSON content type to the base headers because the body set below is raw
            // JSON rather than form fields.
            List<NameValuePair> head = HttpUtil.getBaseHttpHeader();
            head.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(head);
            // A null json throws here and is swallowed by the catch below.
            request.setPostEntity(new StringEntity(
                    batch.json.toString(),
                    "utf-8"));
            HttpConnectManager.getInstance().doPost(request);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void removeHistories(OnRequestListener onRequestListener, UploadBatch batch) {
        try {
            Request request = new Request();
            String url = UrlParamsModel.getHttpUrl("history_sync_remove");
            if (StringUtil.isEmpty(url)) {
                Log.d("SyncApi", "removeHistories: empty url ?????? ");
                return;
            }
            // Uses the same query-string rule as getHistories, with the batch uid as the openId.
            url += url.contains("?") ? ("&openId=" + batch.uid) : ("?openId=" + batch.uid);
            LogUtil.t("SyncApi","removeHistories url = " + url);
            LogUtil.t("SyncApi","removeHistories body : " + batch.json);
            request.setUrl(url);
            request.setTag(batch);
            request.setRetryCount(2);
            request.setRequestType(3);
            request.setOnRequestListener(onRequestListener);
            request.setHasCacheControl(false);
            request.setRefreshServerHostKey(
                    UrlParamsModel.getHttpHostKey("history_sync_remove"));
            List<NameValuePair> head = HttpUtil.getBaseHttpHeader();
            head.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(head);
            // Unlike updateHistories, no charset is passed here, so StringEntity's default charset
            // is used to encode the body.
            request.setPostEntity(new StringEntity(
                    batch.json.toString()));
            HttpConnectManager.getInstance().doPost(request);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
