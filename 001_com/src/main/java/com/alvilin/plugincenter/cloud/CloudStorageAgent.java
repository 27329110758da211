/*
 * Keeps a local bookmark table in step with a server over HTTP, running every network and database
 * step on a private HandlerThread that SyncHandler drives through four message codes. A sync ping
 * reads the persisted need-to-recover flag. When it is set, the device's gzip JSON bookmark list
 * is downloaded, merged with the local records, enriched page by page from the recover endpoint,
 * and then replaces the local table, which clears the flag. Otherwise a periodic check uploads all
 * local records as a gzip JSON file whenever the database reports changes. The overridden loader
 * callbacks swap endpoint URLs, tune timing and paging from a JSON string, and start, force or
 * stop the cycle; they and most helpers synchronize on the agent, so they never interleave with a
 * running sync step.
 */
package com.alvilin.plugincenter.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.setting.DefaultURL;
import com.alvilin.util.dnscache.HttpDnsClient;
import com.alvilin.util.dnscache.HttpDnsPost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Synchronizes the local bookmarks with the cloud: recovers them from the
 * server when needed and periodically uploads local changes.
 */
public final class CloudStorageAgent extends PluginLoader {

    private static final String TAG = "CloudStorageAgent";

    /**
     * Message codes dispatched by SyncHandler: a ping chooses between recovery and an upload
     * check, while each other code runs one step directly.
     */
    private static final int MSG_TOGGLE_PING = 1;
    private static final int MSG_RECOVER_FROM_CLOUD = 2;
    private static final int MSG_UPDATE_STORAGE = 3;
    private static final int MSG_STORE_TO_CLOUD = 4;
    /**
     * The need-to-recover flag defaults to true when absent, so the first ping on a fresh install
     * recovers before any upload; the last upload time is only ever written here, after a
     * successful upload.
     */
    private static final String PREFERENCES_NAME = "cloud_storage";
    private static final String PREF_KEY_NEED_TO_RECOVER = "key_need_to_recover";
    private static final String PREF_KEY_LAST_UPLOAD_TIME = "key_last_upload_time";

    /**
     * Settings.System key read by getDeviceId; while its value is blank, pings only reschedule
     * themselves and no request is sent.
     */
    private static final String DEVICE_ID = "alvilin.deviceid.uuid";
    /**
     * Passed to FileEntity as the content type of the uploaded body.
     */
    private static final String GZIP_JSON_FILE = "gzip";
    /**
     * Fixed names in the app cache directory, reused by every upload and deleted after each
     * attempt.
     */
    private static final String UPLOAD_FILE_NAME = "user_data.json";
    private static final String UPLOAD_GZIP_FILE_NAME = "user_data.json.gz";

    /**
     * JSON field names shared by the writer (saveBookmarksToFile, writeBookmark) and the reader
     * (parseBookmarks), so uploaded data and downloaded data use the same keys; renaming one side
     * breaks the round trip.
     */
    private static final String FILED_DEVICE_ID = "device_id";
    private static final String FILED_BOOKMARKS = "bookmarks";

    private static final String FILED_ID = "id";
    private static final String FILED_EPISODE = "episode";
    private static final String FILED_PLAY_TIME = "play_time";
    private static final String FILED_LAST_POSITION = "last_position";
    private static final String FILED_DURATION = "duration";
    private static final String FILED_WEIGHT = "weight";
    private static final String FILED_FAV = "fav";
    private static final String FILED_EPISODE_TITLE = "episode_title";
    private static final String FILED_IS_SUBSCRIBE = "is_subscribe";

    /**
     * Defaults that onLoadError can override. uploadInterval (ms) spaces upload checks and also
     * delays the fallback ping after recovery retries run out. maxRetryCount of 0 disables
     * retries. timeout (ms) is applied to both connect and read. retryDelay (5 minutes) spaces
     * recovery retries and blank-device-id waits.
     */
    private long uploadInterval = 60 * 60 * 1000L; // 1 hour
    private int maxRetryCount = 3;
    private int timeout = 10000; // 10 seconds
    private long retryDelay = 5 * 60 * 1000L;

    // server urls
    private String uploadUrl;
    /**
     * Taken from DefaultURL at construction and replaceable through the plugin callbacks; each
     * request reads the current value.
     */
    private String downloadUrl;
    private String recoverUrl;

    // paging and retry state
    private int pageSize;
    /**
     * pageSize is the number of ids sent per recover request; both error counters count
     * consecutive failures and go back to 0 on success or once retries are given up.
     */
    private int uploadErrorCount;
    private int recoverErrorCount;

    private Context context;
    private Handler handler;

    private Tag callback;
    /**
     * Source of local records and owner of the changed flag that decides whether an upload is
     * needed.
     */
    private VideoDbOperator dbOperator;
    private SharedPreferences preferences;

    /**
     * Starts a dedicated HandlerThread so database and HTTP work never run on the caller's thread.
     * No message is posted here, so syncing begins only when onProgress or onLoadStart schedules a
     * ping, and the thread runs until onLoadFinish quits its looper.
     */
    public CloudStorageAgent(Context context, VideoDbOperator operator) {
        uploadErrorCount = 0;
        recoverErrorCount = 0;
        pageSize = 100;

        // upload url
        uploadUrl = DefaultURL.getUploadUrl();
        // download url
        downloadUrl = DefaultURL.getDownloadUrl();
        // id recover url
        recoverUrl = DefaultURL.getRevocerUrl();

        // use another thread
        this.context = context;
        dbOperator = operator;
        HandlerThread thread = new HandlerThread(CloudStorageAgent.class.getSimpleName());
        thread.start();
        handler = new SyncHandler(thread.getLooper());
        preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the recover endpoint used by fetchBookmarksByIds; a null or whitespace-only
     * argument keeps the previous URL.
     */
    @Override
    public final synchronized void onPluginReady(String url) {
        if (url != null && url.trim().length() > 0) {
            recoverUrl = url;
            LogUtil.i(TAG, "set recover url: " + recoverUrl);
        }
    }

    /**
     * Replaces the upload endpoint used by uploadFile; a null or whitespace-only argument keeps
     * the previous URL.
     */
    @Override
    public final synchronized void onPluginRemoved(String url) {
        if (url != null && url.trim().length() > 0) {
            uploadUrl = url;
            LogUtil.i(TAG, "set upload url: " + uploadUrl);
        }
    }

    /**
     * Replaces the download endpoint used by fetchCloudBookmarks; a null or whitespace-only
     * argument keeps the previous URL.
     */
    @Override
    public final synchronized void onPluginUpdated(String url) {
        if (url != null && url.trim().length() > 0) {
            downloadUrl = url;
            LogUtil.i(TAG, "set download url: " + downloadUrl);
        }
    }

    /**
     * Reads tuning values from a flat JSON object. The first token is the opening brace. Each loop
     * pass then stands on a field name or a value, and getCurrentName still returns the field name
     * on a value, so unknown scalar fields are skipped. The loop ends at the first END_OBJECT it
     * meets. Non-positive interval, page size or timeout are ignored, but a retry count of 0 is
     * accepted. For example, {"upload_interval":0,"error_retry_count":0} keeps the hour interval
     * and turns retries off.
     */
    @Override
    public final synchronized void onLoadError(String jsonString) {
        LogUtil.i(TAG, "begin update params >>>>>> ");
        if (jsonString == null || jsonString.trim().length() <= 0) {
            return;
        }

        try {
            JsonFactory jsonFactory = new JsonFactory();
            JsonParser jsonParser = jsonFactory.createParser(jsonString);
            jsonParser.nextToken();
            JsonToken jsonToken = jsonParser.nextToken();
            while (jsonToken != null && jsonToken != JsonToken.END_OBJECT) {
                String fieldName = jsonParser.getCurrentName();
                if ("upload_interval".equals(fieldName)) {
                    long l;
                    jsonParser.nextToken();
                    l = jsonParser.getValueAsLong();
                    uploadInterval = l > 0 ? l : uploadInterval;
                    LogUtil.i(TAG, "set mUploadInterval = " + uploadInterval);
                } else if ("error_retry_count".equals(fieldName)) {
                    int count;
                    jsonParser.nextToken();
                    count = jsonParser.getValueAsInt();
                    maxRetryCount = count >= 0 ? count : maxRetryCount;
                    LogUtil.i(TAG, "set mMaxRetryCount = " + maxRetryCount);
                } else if ("recover_page_size".equals(fieldName)) {
                    int size;
                    jsonParser.nextToken();
                    size = jsonParser.getValueAsInt();
                    pageSize = size > 0 ? size : pageSize;
                    LogUtil.i(TAG, "set mPageSize = " + pageSize);
                } else if ("timeout".equals(fieldName)) {
                    int time;
                    jsonParser.nextToken();
                    // getIntValue, unlike the getValueAsInt calls above, throws when the value is
                    // not a JSON number. A quoted "5000" therefore ends parsing in the catch, and
                    // any later fields are not read.
                    time = jsonParser.getIntValue();
                    timeout = time > 0 ? time : timeout;
                    LogUtil.i(TAG, "set mTimeout = " + timeout);
                }

                jsonToken = jsonParser.nextToken();
            }
            jsonParser.close();
            LogUtil.i(TAG, "update params finished <<<<<< ");
        } catch (Exception e) {
            // Values assigned before an exception stay in effect; nothing is rolled back.
            e.printStackTrace();
        }
    }

    /**
     * Forces a fresh recovery. Clearing the changed flag keeps the upload path from sending the
     * current records first. Pending steps, including retries, are dropped. The flag is committed
     * synchronously so it survives a restart before the ping runs, and the immediate ping then
     * sees it set and calls recoverFromCloud.
     */
    @Override
    public final synchronized void onLoadStart() {
        dbOperator.setIsRecordChanged(false);
        handler.removeCallbacksAndMessages(null);
        preferences.edit().putBoolean(PREF_KEY_NEED_TO_RECOVER, true).commit();
        handler.sendEmptyMessageDelayed(MSG_TOGGLE_PING, 0);
        LogUtil.i(TAG, "force recover from cloud ######");
    }

    /**
     * A negative delay is clamped to 0. All pending steps, including scheduled retries, are
     * replaced by this one ping.
     */
    @Override
    public final synchronized void onProgress(long delay) {
        delay = delay < 0 ? 0 : delay;
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_TOGGLE_PING, delay);
        LogUtil.i(TAG, "start to sync, delay " + delay);
    }

    /**
     * Defaults to true when the key was never written; only a fully successful recoverFromCloud
     * stores false, and onLoadStart stores true again.
     */
    private synchronized boolean isNeedToRecover() {
        boolean need = preferences.getBoolean(PREF_KEY_NEED_TO_RECOVER, true);
        LogUtil.i(TAG, "is need to recover: " + need);
        return need;
    }

    /**
     * Downloads the cloud list (null on any failure), merges it with local records, then enriches
     * the merged list in pages of pageSize ids. With 250 merged records and pageSize 100, three
     * requests cover 100, 100 and 50 ids. Only when every page succeeds is the local table
     * replaced and the flag cleared. On a null cloud list or any failed page, the table is left
     * untouched and the retry logic below runs.
     */
    private synchronized boolean recoverFromCloud() {
        LogUtil.i(TAG, "recover from cloud >>>>>> ");

        boolean success = false;
        if (isNetworkAvailable()) {
            List<Bookmark> bookmarks1 = fetchCloudBookmarks();
            List<Bookmark> bookmarks2 = dbOperator.queryRecords();
            bookmarks2 = mergeBookmarks(bookmarks1, bookmarks2);
            // The merge runs even without a cloud list, but its result is only used when the
            // download succeeded.
            if (bookmarks1 != null) {
                List<Bookmark> bookmarks = new ArrayList<Bookmark>();
                while (bookmarks2.size() > 0) {
                    List<Bookmark> bookmarks3;
                    if (bookmarks2.size() > pageSize) {
                        // subList is a view, so clearing it after a page removes those records
                        // from bookmarks2 itself; on the last page bookmarks3 is bookmarks2, and
                        // clearing it empties the list and ends the loop.
                        bookmarks3 = bookmarks2.subList(0, pageSize);
                    } else {
                        bookmarks3 = bookmarks2;
                    }
                    List<String> ids = new ArrayList<String>();
                    for (Bookmark bookmark : bookmarks3) {
                        ids.add(bookmark.a);
                    }
                    Map<String, Bookmark> maps = fetchBookmarksByIds(ids);
                    if (maps == null) {
                        // A failed page leaves bookmarks2 non-empty, which the check below uses to
                        // tell a partial run from a complete one.
                        break;
                    }
                    bookmarks.addAll(recoverBookmarks(bookmarks3, maps));
                    bookmarks3.clear();
                }
                if (bookmarks2.isEmpty()) {
                    // Records missing from the recover response were already left out by
                    // recoverBookmarks; here entries whose s is -1, copied from the response's
                    // status field, are dropped as well before the table is rewritten.
                    bookmarks = removeNotExist(bookmarks);

                    // delete old records
                    dbOperator.deleteAllRecords();
                    // insert recover records
                    dbOperator.insertRecords(bookmarks);
                    // change is need to upload status
                    dbOperator.setIsRecordChanged(false);
                    // change is need to recover status
                    if (preferences != null) {
                        preferences.edit().putBoolean(PREF_KEY_NEED_TO_RECOVER, false).commit();
                    }
                    success = true;
                }
            }
        }

        // After success, the upload-check chain starts one interval later. recoverErrorCount is
        // compared before it is incremented, so with maxRetryCount 3 the first three failures
        // (counts 0, 1, 2) retry after retryDelay. The fourth resets the count and falls back to a
        // ping after uploadInterval, which tries recovery again because the flag is still set.
        if (success) {
            recoverErrorCount = 0;
            handler.sendEmptyMessageDelayed(MSG_STORE_TO_CLOUD, uploadInterval);
        } else {
            if (recoverErrorCount++ < maxRetryCount) {
                LogUtil.i(TAG, "recover error count : " + recoverErrorCount + ",  try again >>>>>> ");
                handler.sendEmptyMessageDelayed(MSG_RECOVER_FROM_CLOUD, retryDelay);
            } else {
                recoverErrorCount = 0;
                handler.sendEmptyMessageDelayed(MSG_TOGGLE_PING, uploadInterval);
            }
        }
        return success;
    }

    /**
     * Dedupes by the a field through a HashMap. list2 (the local records) is inserted after list1
     * (the cloud records), so a local record replaces a cloud record with the same key. For
     * example, cloud x at position 10 and local x at position 20 yield x at 20. The result follows
     * HashMap order rather than input order, and two null lists give an empty list.
     */
    private synchronized List<Bookmark> mergeBookmarks(List<Bookmark> list1, List<Bookmark> list2) {
        Map<String, Bookmark> map = new HashMap<String, Bookmark>();
        if (list1 != null) {
            LogUtil.i(TAG, "list1 size: " + list1.size());
            for (Bookmark bookmark : list1) {
                map.put(bookmark.a, bookmark);
            }
        }
        if (list2 != null) {
            LogUtil.i(TAG, "list size: " + list2.size());
            for (Bookmark bookmark : list2) {
                map.put(bookmark.a, bookmark);
            }
        }
        LogUtil.i(TAG, "merged list size: " + map.values().size());
        return new ArrayList<Bookmark>(map.values());
    }

    /**
     * Builds a new list and leaves the input list unchanged.
     */
    private synchronized List<Bookmark> removeNotExist(List<Bookmark> bookmarks) {
        List<Bookmark> list = new ArrayList<Bookmark>();
        LogUtil.i(TAG, "before remove not exist video, bookmark size: " + bookmarks.size());
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.s != -1) {
                list.add(bookmark);
            }
        }
        LogUtil.i(TAG, "after remove not exist video, bookmark size: " + list.size());
        return list;
    }

    /**
     * Reschedules itself after every check, whatever the upload outcome, so the check repeats
     * every uploadInterval. A failed upload leaves the changed flag set, so the next check tries
     * again.
     */
    private synchronized void checkUpload() {
        // is need to upload to cloud
        if (isNeedToUpload()) {
            uploadToCloud();
        }
        handler.sendEmptyMessageDelayed(MSG_STORE_TO_CLOUD, uploadInterval);
        LogUtil.i(TAG, "check if need to upload local bookmarks to cloud in " + uploadInterval + " millis!");
    }

    /**
     * True until clearChangedFlag runs after a confirmed upload, or until onLoadStart or a
     * successful recovery resets it.
     */
    private synchronized boolean isNeedToUpload() {
        LogUtil.i(TAG, "is need to upload: " + dbOperator.isRecordChanged());
        return dbOperator.isRecordChanged();
    }

    /**
     * Snapshots all local records, writes them as JSON to the cache directory, gzips that into a
     * second file and posts it. Both temporary files are deleted after the attempt, whatever
     * uploadFile returned. uploadErrorCount is then reset so the next cycle has the full retry
     * budget. Returning early without network leaves the changed flag set for the next check.
     */
    private synchronized void uploadToCloud() {
        LogUtil.i(TAG, "try to upload >>>>>> ");
        // if network is fine, upload local bookmark data to cloud
        if (!isNetworkAvailable() || dbOperator == null || context == null) {
            return;
        }

        // get local bookmarks
        List<Bookmark> bookmarks = dbOperator.queryRecords();
        if (bookmarks == null || bookmarks.size() < 0) {
            return;
        }

        File jsonFile = new File(context.getCacheDir().getAbsolutePath(), UPLOAD_FILE_NAME);
        File gzJsonFile = new File(context.getCacheDir().getAbsolutePath(), UPLOAD_GZIP_FILE_NAME);
        if (jsonFile.exists()) {
            jsonFile.delete();
        }
        if (gzJsonFile.exists()) {
            jsonFile.delete();
        }
        // The && short-circuit means gzipFile runs only after the JSON file was written
        // completely.
        if (saveBookmarksToFile(bookmarks, jsonFile) && gzipFile(jsonFile, gzJsonFile)) {
            uploadFile(gzJsonFile);
            jsonFile.delete();
            gzJsonFile.delete();
            uploadErrorCount = 0;
        }
    }

    private synchronized void clearChangedFlag() {
        LogUtil.i(TAG, "change is need to upload status to: false");
        // change is update flag
        dbOperator.setIsRecordChanged(false);
    }

    /**
     * Counts a connecting network as available, so a request can still fail afterwards; such
     * failures go through the normal retry paths. No locking is needed because only context is
     * read.
     */
    private boolean isNetworkAvailable() {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                LogUtil.i(TAG, "network is available: " + info.isConnectedOrConnecting());
                return info.isConnectedOrConnecting();
            }
        }
        LogUtil.i(TAG, "network is UNAVAILABLE !!!");
        return false;
    }

    /**
     * Produces {"device_id": ..., "bookmarks": [ ... ]} in UTF-8, with one object per bookmark. A
     * blank device id or a null list returns false without writing. Any Throwable is logged and
     * reported as false, which makes uploadToCloud skip gzip and upload.
     */
    private synchronized boolean saveBookmarksToFile(List<Bookmark> bookmarks, File jsonFile) {
        try {
            // write in json format
            String deviceId = getDeviceId();
            if (isBlank(deviceId)) {
                LogUtil.i(TAG, "save json string as file failure, empty deviceId!");
                return false;
            }
            if (bookmarks != null) {
                JsonFactory jsonFactory = new JsonFactory();
                JsonGenerator jsonGenerator = jsonFactory.createGenerator(jsonFile, JsonEncoding.UTF8);
                jsonGenerator.writeStartObject();
                jsonGenerator.writeStringField(FILED_DEVICE_ID, deviceId);
                jsonGenerator.writeFieldName(FILED_BOOKMARKS);
                jsonGenerator.writeStartArray();
                for (Bookmark bookmark : bookmarks) {
                    writeBookmark(jsonGenerator, bookmark);
                }
                jsonGenerator.writeEndArray();
                jsonGenerator.writeEndObject();
                jsonGenerator.close();

                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "save json string as file failure !!!");
        return false;
    }

    /**
     * Writes one object with nine fields whose keys parseBookmarks reads back. A null bookmark is
     * skipped silently, and an exception is only logged, so the rest of the array is still
     * written.
     */
    private synchronized void writeBookmark(JsonGenerator jsonGenerator, Bookmark bookmark) {
        if (jsonGenerator == null || bookmark == null) {
            return;
        }
        try {
            jsonGenerator.writeStartObject();
            // bookmark.a
            jsonGenerator.writeStringField(FILED_ID, bookmark.a);
            // bookmark.u
            jsonGenerator.writeNumberField(FILED_EPISODE, bookmark.u);
            // bookmark.w
            jsonGenerator.writeNumberField(FILED_PLAY_TIME, bookmark.w);
            // bookmark.i
            jsonGenerator.writeNumberField(FILED_LAST_POSITION, bookmark.i);
            // bookmark.k
            jsonGenerator.writeNumberField(FILED_DURATION, bookmark.k);
            // bookmark.q
            jsonGenerator.writeNumberField(FILED_WEIGHT, bookmark.q);
            // bookmark.p
            jsonGenerator.writeNumberField(FILED_FAV, bookmark.p);
            // bookmark.t
            jsonGenerator.writeStringField(FILED_EPISODE_TITLE, bookmark.t);
            // is subscribe
            jsonGenerator.writeNumberField(FILED_IS_SUBSCRIBE, bookmark.E);
            jsonGenerator.writeEndObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the file one byte at a time through a GZIPOutputStream. Closing that stream writes
     * the gzip trailer and also closes the underlying file stream. Returns true only when the
     * whole copy and the close succeeded.
     */
    private synchronized boolean gzipFile(File source, File dest) {
        try {
            FileInputStream inputStream = new FileInputStream(source);
            FileOutputStream outputStream = new FileOutputStream(dest);
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);

            int data;
            while ((data = inputStream.read()) != -1) {
                gzipOutputStream.write(data);
            }

            inputStream.close();
            gzipOutputStream.close();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts the gzip file to uploadUrl with the device id in the d query parameter. Success
     * requires status 200 with the reason phrase exactly "OK". It then clears the changed flag and
     * records the upload time. On failure the method calls itself at once with no delay, while
     * uploadErrorCount stays below maxRetryCount: with 3, that is up to four attempts per upload.
     */
    private synchronized boolean uploadFile(File file) {
        String deviceId = getDeviceId();
        if (isBlank(deviceId)) {
            LogUtil.i(TAG, "upload local record to cloud failure, empty deviceId!");
            return false;
        }
        String url = uploadUrl + "?d=" + deviceId;
        try {
            if (file != null) {
                HttpDnsClient httpClient = createHttpClient();
                HttpDnsPost httpPost = new HttpDnsPost(url);

                FileEntity fileEntity = new FileEntity(file, GZIP_JSON_FILE);
                httpPost.setEntity(fileEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);

                int code = httpResponse.getStatusLine().getStatusCode();
                String reason = httpResponse.getStatusLine().getReasonPhrase();
                if (code == 200 && reason.equals("OK")) {
                    LogUtil.i(TAG, "upload to cloud successfully <<<<<< ");
                    clearChangedFlag();
                    preferences.edit().putLong(PREF_KEY_LAST_UPLOAD_TIME, System.currentTimeMillis()).commit();
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (uploadErrorCount++ < maxRetryCount) {
            LogUtil.i(TAG, "upload to cloud error count: " + uploadErrorCount + "retry >>>>>> ");
            uploadFile(file);
        }
        return false;
    }

    /**
     * Posts an empty request to downloadUrl with the device id in d. It returns the parsed list on
     * status 200, and null for a blank id, any other status, an exception or a parse error. Null
     * makes recoverFromCloud skip the run. An empty list means the server has no records, and
     * recovery then continues with local records only.
     */
    private synchronized List<Bookmark> fetchCloudBookmarks() {
        String deviceId = getDeviceId();
        if (isBlank(deviceId)) {
            LogUtil.i(TAG, "get bookmark from cloud failure. empty deviceId.");
            return null;
        }

        List<Bookmark> list = null;
        String url = downloadUrl + "?d=" + deviceId;
        try {
            HttpDnsClient httpClient = createHttpClient();
            HttpDnsPost httpPost = new HttpDnsPost(url);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int code = httpResponse.getStatusLine().getStatusCode();
            if (code == 200) {
                list = parseBookmarks(httpResponse.getEntity().getContent());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads a gzip-compressed body of the form {"bookmarks":[{...},...]}. On the bookmarks field,
     * two tokens step over the array start to the first object or END_ARRAY. Inside an object,
     * each known field name is followed by one nextToken to reach its value. Entries with a null
     * or empty id are dropped: [{"id":""},{"id":"x","episode":3}] yields one bookmark. Any
     * exception discards the partial list and returns null, and the stream is always closed.
     */
    private synchronized List<Bookmark> parseBookmarks(InputStream inputStream) {
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        try {
            inputStream = new GZIPInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            JsonFactory jsonFactory = new JsonFactory();
            JsonParser jsonParser = jsonFactory.createParser(inputStream);
            JsonToken jsonToken;
            jsonParser.nextToken();
            jsonToken = jsonParser.nextToken();

            while (jsonToken != null) {
                if (jsonToken == JsonToken.END_OBJECT) {
                    break;
                }

                String fieldName = jsonParser.getCurrentName();
                if (FILED_BOOKMARKS.equals(fieldName)) {
                    jsonParser.nextToken();
                    jsonToken = jsonParser.nextToken();
                    while (jsonToken != null) {
                        Bookmark bookmark = null;
                        if (jsonToken == JsonToken.END_ARRAY) {
                            break;
                        } else {
                            bookmark = new Bookmark();
                        }
                        jsonToken = jsonParser.nextToken();
                        while (jsonToken != null) {
                            if (jsonToken == JsonToken.END_OBJECT) {
                                break;
                            }

                            fieldName = jsonParser.getCurrentName();
                            if (FILED_ID.equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.a = jsonParser.getText();
                            } else if (FILED_EPISODE.equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.u = jsonParser.getValueAsInt();
                            } else if (FILED_PLAY_TIME.equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.w = jsonParser.getValueAsLong();
                            } else if (FILED_LAST_POSITION.equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.i = jsonParser.getValueAsLong();
                            } else if (FILED_DURATION.equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.k = jsonParser.getValueAsLong();
                            } else if (FILED_WEIGHT.equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.q = jsonParser.getValueAsInt();
                            } else if (FILED_FAV.equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.p = jsonParser.getValueAsInt();
                            } else if (FILED_EPISODE_TITLE.equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.t = jsonParser.getText();
                            } else if (FILED_IS_SUBSCRIBE.equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.E = jsonParser.getValueAsInt();
                            }
                            jsonToken = jsonParser.nextToken();
                        }
                        if (bookmark.a != null && bookmark.a.length() > 0) {
                            bookmarks.add(bookmark);
                        }
                        jsonToken = jsonParser.nextToken();
                    }
                }
                jsonToken = jsonParser.nextToken();
            }
            jsonParser.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.i(TAG, "parse cloud bookmark json finished. bookmark size: " + bookmarks.size());
        return bookmarks;
    }

    /**
     * Posts {"ids":[...]} to recoverUrl, asking for a gzip response, and returns the parsed map on
     * status 200. It returns null on any other status, on an exception, or when the request body
     * could not be built, which makes recoverFromCloud stop paging.
     */
    private synchronized Map<String, Bookmark> fetchBookmarksByIds(List<String> ids) {
        LogUtil.i(TAG, "get bookmark by ids >>>>>> ");

        try {
            String jsonString = buildIdsJson(ids);
            if (jsonString != null) {
                HttpDnsClient httpClient = createHttpClient();
                HttpDnsPost httpPost = new HttpDnsPost(recoverUrl);
                httpPost.setEntity(new StringEntity(jsonString));
                httpPost.addHeader("Content-Type", "application/json");
                httpPost.addHeader("Accept-Encoding", "gzip");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    return parseIdBookmarks(httpResponse.getEntity().getContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes the id list, for example ["a","b"] becomes {"ids":["a","b"]}; a null list gives
     * {"ids":[]}, and any failure returns null.
     */
    private synchronized String buildIdsJson(List<String> ids) {
        String jsonString = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            JsonFactory jsonFactory = new JsonFactory();
            JsonGenerator jsonGenerator;
            jsonGenerator = jsonFactory.createGenerator(outputStream);
            jsonGenerator.writeStartObject();
            jsonGenerator.writeFieldName("ids");
            jsonGenerator.writeStartArray();
            if (ids != null) {
                for (String id : ids) {
                    jsonGenerator.writeString(id);
                }
            }
            jsonGenerator.writeEndArray();
            jsonGenerator.writeEndObject();
            jsonGenerator.close();
            jsonString = outputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Reads {"items":[{...},...]} and keys each item by its _id and by every entry in merged_ids.
     * An item with _id "n" and merged_ids ["o1","o2"] is stored under n, o1 and o2 as the same
     * object, so a local record with an older id still finds its data. A later item with the same
     * key overwrites an earlier one. Any exception returns null.
     */
    private synchronized Map<String, Bookmark> parseIdBookmarks(InputStream inputStream) {
        Map<String, Bookmark> bookmarks = new HashMap<String, Bookmark>();
        try {
            try {
                inputStream = new GZIPInputStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }

            JsonFactory jsonFactory = new JsonFactory();
            JsonParser jsonParser = jsonFactory.createParser(inputStream);
            JsonToken jsonToken;

            jsonParser.nextToken();
            jsonToken = jsonParser.nextToken();
            while (jsonToken != null && jsonToken != JsonToken.END_OBJECT) {
                String fieldName = jsonParser.getCurrentName();
                if ("items".equals(fieldName)) {
                    jsonParser.nextToken();
                    jsonToken = jsonParser.nextToken();
                    while (jsonToken != null && jsonToken != JsonToken.END_ARRAY) {
                        Bookmark bookmark = new Bookmark();
                        List<String> outList = new ArrayList<String>();
                        jsonToken = jsonParser.nextToken();

                        while (jsonToken != null && jsonToken != JsonToken.END_OBJECT) {
                            fieldName = jsonParser.getCurrentName();
                            if ("_id".equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.a = jsonParser.getText();
                            } else if ("poster".equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.c = jsonParser.getText();
                            } else if ("category_id".equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.b = jsonParser.getValueAsInt();
                            } else if ("cur_episode".equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.v = jsonParser.getValueAsInt();
                            } else if ("infotext".equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.e = jsonParser.getText();
                            } else if ("status".equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.s = jsonParser.getValueAsInt();
                            } else if ("merged_ids".equals(fieldName)) {
                                // Consumes the whole merged_ids array here so that the next
                                // nextToken below lands on the following field name; vip_type is
                                // handled the same way.
                                jsonParser.nextToken();
                                jsonToken = jsonParser.nextToken();
                                while (jsonToken != null && jsonToken != JsonToken.END_ARRAY) {
                                    outList.add(jsonParser.getText());
                                    jsonToken = jsonParser.nextToken();
                                }
                            } else if ("title".equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.d = jsonParser.getText();
                            } else if ("vip_type".equals(fieldName)) {
                                jsonParser.nextToken();
                                List<Integer> types = new ArrayList<Integer>();
                                jsonToken = jsonParser.nextToken();
                                while (jsonToken != null && jsonToken != JsonToken.END_ARRAY) {
                                    int type = jsonParser.getValueAsInt();
                                    types.add(type);
                                    jsonToken = jsonParser.nextToken();
                                }
                                bookmark.y = types;
                            } else if ("cid".equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.f = jsonParser.getText();
                            } else if ("is_movie".equals(fieldName)) {
                                jsonParser.nextToken();
                                bookmark.r = jsonParser.getValueAsInt();
                            }
                            jsonToken = jsonParser.nextToken();
                        }

                        if (!isBlank(bookmark.a)) {
                            bookmarks.put(bookmark.a, bookmark);
                        }
                        for (String key : outList) {
                            if (!isBlank(key)) {
                                bookmarks.put(key, bookmark);
                            }
                        }
                        LogUtil.i(TAG, "parse ids bookmark, #" + bookmarks.values().size());
                        jsonToken = jsonParser.nextToken();
                    }
                }
                jsonToken = jsonParser.nextToken();
            }
            jsonParser.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bookmarks;
    }

    /**
     * Updates the local record objects in place with server data, including a, so a record found
     * under a merged id such as "o1" comes out with the item's current _id "n". Fields that were
     * not copied, such as episode and positions, keep their local values. Records whose key is
     * absent from the map are left out of the result, and recoverFromCloud therefore drops them
     * from the table.
     */
    private synchronized List<Bookmark> recoverBookmarks(List<Bookmark> recordList,
                                                     Map<String, Bookmark> idBookmarks) {
        List<Bookmark> outList = new ArrayList<Bookmark>();
        if (recordList != null && idBookmarks != null) {
            LogUtil.i(TAG, "bookmarks size(before recover): " + recordList.size());
            for (Bookmark bookmark : recordList) {
                if (idBookmarks.containsKey(bookmark.a)) {
                    Bookmark fullBookmark = idBookmarks.get(bookmark.a);
                    // try to recover
                    bookmark.a = fullBookmark.a;
                    bookmark.c = fullBookmark.c;
                    bookmark.b = fullBookmark.b;
                    bookmark.v = fullBookmark.v;
                    bookmark.e = fullBookmark.e;
                    bookmark.s = fullBookmark.s;
                    bookmark.d = fullBookmark.d;
                    bookmark.f = fullBookmark.f;
                    bookmark.r = fullBookmark.r;
                    bookmark.y = fullBookmark.y;
                    outList.add(bookmark);
                }
            }
        }
        LogUtil.i(TAG, "bookmark size(after recover): " + outList.size());
        return outList;
    }

    /**
     * Builds a new client for each request with only the plain http scheme on port 80 registered.
     * Connect and read timeouts come from timeout, so a value changed by onLoadError applies to
     * the next request. Redirects are followed, and stale-connection checks are off.
     */
    private HttpDnsClient createHttpClient() {
        SchemeRegistry registry = new SchemeRegistry();
        PlainSocketFactory factory = PlainSocketFactory.getSocketFactory();
        registry.register(new Scheme("http", factory, 80));

        BasicHttpParams params = new BasicHttpParams();
        // disable stale check
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setSocketBufferSize(params, 1024 * 8);
        HttpClientParams.setRedirecting(params, true);

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);
        return new HttpDnsClient(httpClient);
    }

    /**
     * Returns the system setting stored under DEVICE_ID, or "" without a context. An unset setting
     * or an empty value both count as blank in isBlank.
     */
    private String getDeviceId() {
        return context != null ? Settings.System.getString(context.getContentResolver(), DEVICE_ID) : "";
    }

    /**
     * Whitespace-only strings count as blank, the same as null or empty.
     */
    private static boolean isBlank(String str) {
        return str == null || str.trim().length() <= 0;
    }

    /**
     * Drops pending steps, quits the worker looper unless it is the main looper, and nulls
     * handler. This must be the last call, because onLoadStart and onProgress use handler without
     * a null check.
     */
    @Override
    public final synchronized void onLoadFinish() {
        callback = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
            handler = null;
        }
    }

    /**
     * Runs on the agent's worker thread and turns message codes into sync steps. Each recovery or
     * upload-check step schedules its own follow-up, which keeps the cycle going with no outside
     * trigger. MSG_UPDATE_STORAGE runs a single upload without scheduling anything after it.
     */
    private final class SyncHandler extends Handler {
        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TOGGLE_PING:
                LogUtil.i(TAG, "start to sync >>>>>>");
                // Without a device id, no request can be addressed, so the queue is cleared and
                // the ping comes back after retryDelay until an id appears.
                if (isBlank(getDeviceId())) {
                    LogUtil.i(TAG, "deviceId is empty, stop!!! try to sync delay " + retryDelay);
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(MSG_TOGGLE_PING, retryDelay);
                    break;
                }
                if (isNeedToRecover()) {
                    recoverFromCloud();
                } else {
                    checkUpload();
                }
                break;
            case MSG_RECOVER_FROM_CLOUD:
                recoverFromCloud();
                break;
            case MSG_UPDATE_STORAGE:
                uploadToCloud();
                break;
            case MSG_STORE_TO_CLOUD:
                checkUpload();
                break;
            }
        }
    }
}
