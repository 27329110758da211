/*
 * Keeps a signed-in user's play history in step with a server. Local changes are queued as update
 * or remove rows in SyncDatabase, either as single EventBus action events or by diffing a saved
 * snapshot of local bookmarks against the current ones; requestUpload then sends the queued rows
 * through SyncApi. requestSync fetches the server list, and the reply is merged into the local
 * history store. Newer remote entries overwrite local ones, server-only entries are fetched and
 * added, and entries that are older or missing on the server are queued for upload. Sync, upload
 * and check requests run on EventBus background threads under a string lock shared with
 * LoginListener, and network replies meet in onResponse, which routes by tag.
 */
package com.alvilin.livevideo.sync;

import android.util.Log;

import com.alvilin.account.UserInfo2;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.livevideo.MyFavorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import app.account.VideoApi;

public final class SyncManager implements OnRequestListener {

    /**
     * Posted for a single pid change and handled on an EventBus async thread by onSyncBeanEvent,
     * which writes it to the queue.
     */
    private static class SyncActionEvent {
        String pid, action;

        SyncActionEvent(String pid, String action) {
            this.pid = pid;
            this.action = action;
        }
    }

    /**
     * Carries one of the action strings that onSyncEvent dispatches on; any other string is
     * ignored.
     */
    private static class SyncEvent {
        String action;

        SyncEvent(String action) {
            this.action = action;
        }
    }

    /**
     * Empty when signed out. LoginListener writes it, and the event handlers skip their work while
     * it is empty.
     */
    String uid;
    /**
     * Set by LoginListener on a change of user and cleared at the end of a completed merge in
     * onGetHistories. While it is set, server deletions are not applied locally, and local entries
     * the server deleted are queued for upload again.
     */
    boolean newLogin = false;
    /**
     * Snapshot taken by refreshLocalBookmarks. checkLocalDataUpdate diffs it against the current
     * histories, and a logout clears it.
     */
    HashMap<String, Bookmark> localBookmarks;

    private static SyncManager instance;

    /**
     * Reads the current user once, then registers for login changes and EventBus events. Creation
     * goes through getInstance, so this registration happens only once.
     */
    private SyncManager() {
        UserInfo2 user = VideoAccountCenter.getUserInfo();
        uid = user != null ? user.openId : "";
        VideoAccountCenter.addAccountObserver(new LoginListener(this));
        EventBus.getDefault().register(this);
    }

    private void onGetHistories(String response, String uid) {
        // Server entries without a pid are skipped. A parse failure keeps the entries read before
        // it, and an empty response leaves the map empty, so every local entry is treated below as
        // absent on the server.
        HashMap<String, Bookmark> serverBookmarks = new HashMap<>();
        if (StringUtil.isNotEmpty(response)) {
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    String pid = object.optString("pid");
                    // When is_delete is absent it defaults to 0, which the merge treats as not
                    // deleted; only 1 counts as deleted.
                    int remoteDelete = object.optInt("is_delete", 0);
                    if (StringUtil.isNotEmpty(pid)) {
                        Bookmark bm = new Bookmark();
                        bm.key = pid;
                        bm.lastPlayTime = object.optLong("update_time");
                        JSONObject userInfo = object.optJSONObject("info");
                        bm.favorite = userInfo.optInt("like_state");
                        bm.progress = userInfo.optInt("last_position");
                        bm.duration = userInfo.optInt("duration");
                        bm.playCount = userInfo.optInt("episode_num");
                        bm.playTime = userInfo.optInt("total_play_time");
                        bm.subtitle = userInfo.optString("episode_title");
                        bm.uuid = userInfo.optString("tag_text");
                        bm.extraInfo = userInfo.optString("tag_type");
                        bm.serverId = remoteDelete; // 记录服务器端的删除标志
                        serverBookmarks.put(bm.key, bm);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The store's current histories are read after parsing. The queued remove and update maps
        // for this uid then decide below which side wins.
        HashMap<String, Bookmark> localBookmarks = VideoDbOperator.getLocalHistories();
        HashMap<String, Bookmark> toUpdate = new HashMap<>();
        SyncDatabase database = getSyncDatabase();
        HashMap<String, SyncDatabase.SyncRecord> localRemove = null, localUpdate = null;
        if (database != null) {
            localRemove = database.queryRecordMap(uid, "remove");
            localUpdate = database.queryRecordMap(uid, "update");
        }
        for (String pid : serverBookmarks.keySet()) {
            Bookmark serverBookmark = serverBookmarks.get(pid);
            Bookmark local = localBookmarks.get(pid);
            if (serverBookmark != null && local != null) {
                Log.d("SyncLogic", "onGetHistories: remote delete : " + serverBookmark.serverId + "  new login:  " + this.newLogin);
                // A remote deletion is applied locally only outside a new login, and only when no
                // local update is queued for that pid, so pending local edits are not lost.
                if (serverBookmark.serverId == 1) {
                    // 服务器端此条已经被删除
                    if (!newLogin && (localUpdate == null || !localUpdate.containsKey(serverBookmark.key))) {
                        VideoDbOperator.deleteRecord(serverBookmark.key);
                    }
                } else {
                    long remoteLastPlay = serverBookmark.lastPlayTime;
                    long localPlay = local.lastPlayTime;
                    // The newer play time wins. Example: remote 2000 against local 1500 copies the
                    // server fields into the local bookmark and stores it; remote 1000 against
                    // local 1500 queues an update so the local state is uploaded; equal times
                    // change nothing.
                    if (remoteLastPlay > localPlay) {
                        local.lastPlayTime = remoteLastPlay;
                        local.favorite = serverBookmark.favorite;
                        local.progress = serverBookmark.progress;
                        local.playTime = serverBookmark.playTime;
                        local.duration = serverBookmark.duration;
                        local.playCount = serverBookmark.playCount;
                        local.subtitle = serverBookmark.subtitle;
                        local.uuid = serverBookmark.uuid;
                        local.extraInfo = serverBookmark.extraInfo;
                        VideoDbOperator.addOrUpdateRecord(local, false, false);
                    } else if(remoteLastPlay < localPlay) {
                        // 更新请求发送本地数据
                        if (database != null) {
                            database.saveAction(pid, uid, "update");
                        }
                    }
                }
            }
            // Server-only entries are added unless they are deleted remotely or queued for local
            // removal, so a local delete that has not been uploaded yet is not undone.
            if (local == null && serverBookmark != null &&
                    ((localRemove == null) || (!localRemove.containsKey(pid))) && serverBookmark.serverId != 1) {
                // 本地没有的数据，直接从服务器端获取到本地
                toUpdate.put(pid, serverBookmark);
            }
        }
        try {
            if (!toUpdate.isEmpty()) {
                ArrayList<String> pids = new ArrayList<>();
                pids.addAll(toUpdate.keySet());
                // Program details for all server-only entries come from one batched fetch by ids.
                // Entries the fetch does not return are not stored.
                for (Iterator iterator = VideoApi.fetchProgramsByIds(pids).iterator(); iterator.hasNext(); ) {
                    Video program = (Video) iterator.next();
                    Bookmark local = toUpdate.get(program.id);
                    if (local != null) {
                        local.image = program.title;
                        local.typeCode = program.categoryId;
                        local.name = program.poster;
                        local.poster = program.infoText;
                        local.score = program.rating;
                        local.commentCount = program.curEpisode;
                        local.description = program.cid;
                        local.tagIds = program.vipTypes;
                        local.finished = program.isMovie;
                        local.sourceType = AppSetting.getDefaultVideoRatio(ApplicationInfo.getContext());
                        local.episode = AppSetting.getVideoDecoderType(ApplicationInfo.getContext());
                        local.flag = program.isSeries;
                        local.completed = program.isFinish;
                        LogUtil.t("SyncLogic", "syncRemoteBookmark2Local sync program : " + local.image);
                        VideoDbOperator.addOrUpdateRecord(local, false, false);
                    }
                }
            }
        } catch (Exception e) {
            // A failed fetch only skips adding the server-only entries; the upload queueing below
            // still runs.
            e.printStackTrace();
        }
        // Without the queue database nothing can be queued, and the change event and upload
        // request are skipped as well.
        if (database == null) {
            return;
        }
        for (String pid : localBookmarks.keySet()) {
            Bookmark localBookmark = localBookmarks.get(pid);
            Bookmark serverBookmark = serverBookmarks.get(pid);
            // Local entries the server lacks, or that the server deleted while a new login is
            // being merged, are queued as updates so the server gets them back. This is skipped
            // when a local removal is pending or the bookmark reports isHistoryZone, isKindTwo or
            // isKindFour.
            if (serverBookmark == null || (serverBookmark.serverId == 1 && this.newLogin)) {
                if ((localRemove == null || !localRemove.containsKey(pid)) &&
                        !localBookmark.isHistoryZone() && !localBookmark.isKindTwo() && !localBookmark.isKindFour()) {
                    // 服务器端数据不存在或者已经被删除
                    database.saveAction(pid, uid, "update");
                }
            }
        }
        // notify that the local histories have changed.
        EventBus.getDefault().post(new MyFavorActivity.HistoryChangeEvent());
        // upload pending local actions.
        requestUpload();
        // Cleared only after a complete merge; the early return above leaves it set for the next
        // sync.
        this.newLogin = false;
    }

    private void checkLocalDataUpdate() {
        // There is nothing to compare until refreshLocalBookmarks has taken a snapshot, and a
        // logout nulls it again.
        if (CollectionUtil.isEmpty(this.localBookmarks)) {
            Log.d("SyncLogic", "checkLocalDataUpdate: local data is empty !!!!!");
            return;
        }
        SyncDatabase database = getSyncDatabase();
        if (database == null) {
            Log.d("SyncLogic", "checkLocalDataUpdate: null SyncIO !!!!!!!");
            return;
        }
        HashMap<String, Bookmark> currentBookmarks = VideoDbOperator.getLocalHistories();
        // Diffs the snapshot against the store. An entry gone since the snapshot is queued as
        // remove, and one whose favorite or progress changed is queued as update. Entries added
        // since the snapshot are not looked at here.
        for (String pid : this.localBookmarks.keySet()) {
            Bookmark old = this.localBookmarks.get(pid);
            Bookmark current = currentBookmarks.get(pid);
            if (current == null) {
                database.saveAction(pid, uid, "remove");
            } else {
                boolean update = current.favorite != old.favorite || current.progress != old.progress;
                if (update) {
                    database.saveAction(pid, uid, "update");
                }
            }
        }
        requestUpload();
    }

    /**
     * Returns null if getting the singleton throws, and callers check for null before using it.
     */
    final SyncDatabase getSyncDatabase() {
        try {
            return SyncDatabase.getInstance(ApplicationInfo.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void uploadLocalActions() {
        SyncDatabase database = getSyncDatabase();
        if (database != null) {
            // Updates and removes go out as two separate requests. A null body from buildSyncBody
            // means no update request is sent.
            ArrayList<SyncDatabase.SyncRecord> records = database.getUpdateActions(uid);
            SyncUploadData updateData = SyncApi.buildSyncBody(records, uid);
            if (updateData != null) {
                SyncApi.updateHistories(this, updateData);
            }
            records = database.getRemoveActions(uid);
            // The remove body lists only each row's pid in a JSON array. The uid and the records
            // travel with it, so onUploadSuccess can delete exactly these rows.
            String currentUid = this.uid;
            SyncUploadData removeData = null;
            if (!CollectionUtil.isEmpty(records)) {
                JSONArray array = new JSONArray();
                try {
                    if (CollectionUtil.isNotEmpty(records)) {
                        for (SyncDatabase.SyncRecord sr : records) {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("pid", sr.pid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            array.put(jo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (array.length() > 0) {
                    removeData = new SyncUploadData(currentUid, records, array);
                }
            }
            if (removeData != null) {
                SyncApi.removeHistories(this, removeData);
            }
        }
    }

    /**
     * 同步服务器数据
     */
    public void requestSync() {
        EventBus.getDefault().post(new SyncEvent("action_sync"));
    }

    /**
     * 同步本地需要上传的数据
     */
    public void requestUpload() {
        EventBus.getDefault().post(new SyncEvent("action_upload"));
    }

    @Override
    public synchronized void onResponse(Request request, int tag, Response response) {
        // Only STATE_SUCCESS is handled. Any other response is dropped and the queued rows remain.
        if (request == null || response == null || response.getState() != Response.STATE_SUCCESS) {
            return;
        }
        int statusCode = response.getState();
        Log.d("SyncLogic", "onResponse: response status : " + statusCode);
        if (statusCode != Response.STATE_SUCCESS) {
            return;
        }
        try {
            String responseString = (String) response.getResultData();
            LogUtil.t("SyncLogic", "onResponse: result : " + responseString);
            // Tag 1 is a history fetch whose request tag holds the uid. Tags 2 and 3 are uploads
            // whose request tag holds the SyncUploadData.
            if (tag == 1) {
                this.onGetHistories(responseString, (String) request.getTag());
            } else if (tag == 2 || tag == 3) {
                onUploadSuccess(responseString, (SyncUploadData) request.getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on an EventBus async thread without the string lock, relying on saveAction's own lock
     * for the write. Events posted while signed out are dropped, not queued.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSyncBeanEvent(SyncActionEvent event) {
        Log.d("SyncLogic", "onSyncBeanEvent: thread : " + Thread.currentThread().getName());
        if (StringUtil.isEmpty(this.uid)) {
            Log.d("SyncLogic", "onSyncBeanEvent: not login do not sync histories >>>>>");
            return;
        }
        SyncDatabase database = getSyncDatabase();
        if (database != null) {
            Log.d("SyncLogic", "onSyncBeanEvent: insert action pid : " + event.pid + "  action:  " + event.action);
            database.saveAction(event.pid, this.uid, event.action);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSyncEvent(SyncEvent event) {
        try {
            // Holds the lock LoginListener uses, so a login change waits for the running step and
            // the other way round. While the uid is empty every action is dropped.
            synchronized ("SyncLogic") {
                Log.d("SyncLogic", "onSyncEvent: uid : " + this.uid + "  action:  " + event.action + "  thread:  " + Thread.currentThread().getName());
                if (StringUtil.isEmpty(this.uid)) {
                    return;
                }
                if ("action_sync".equals(event.action)) {
                    // Only sends the fetch; the merge happens later, when onResponse receives tag
                    // 1.
                    SyncApi.getHistories(this, this.uid);
                } else if ("action_upload".equals(event.action)) {
                    this.uploadLocalActions();
                } else if ("action_check_update".equals(event.action)) {
                    this.checkLocalDataUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取对象实例
     *
     * @return SyncManager对象实例
     */
    public synchronized static SyncManager getInstance() {
        // The method is synchronized and static, so concurrent first callers create and register
        // only one instance.
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void refreshLocalBookmarks() {
        // The snapshot is taken only while signed in, and checkLocalDataUpdate later diffs against
        // it.
        if (StringUtil.isEmpty(this.uid)) {
            return;
        }
        this.localBookmarks = VideoDbOperator.getLocalHistories();
    }

    public void addUpdateAction(String pid) {
        // Posted rather than written directly, so the database write happens off the caller's
        // thread.
        EventBus.getDefault().post(new SyncActionEvent(pid, "update"));
    }

    /**
     * 请求一次check请求
     */
    public void requestCheckUpdate() {
        EventBus.getDefault().post(new SyncEvent("action_check_update"));
    }

    public void addRemoveAction(String pid) {
        EventBus.getDefault().post(new SyncActionEvent(pid, "remove"));
    }

    private void onUploadSuccess(String response, SyncUploadData data) {
        try {
            JSONObject object = new JSONObject(response);
            // A reply without code 0 leaves the uploaded rows queued, so they are sent again on
            // the next upload.
            if (object.optInt("code", -1) != 0) {
                Log.d("SyncLogic", "onUploadSuccess: response code not 0 ???? ");
                return;
            }
            SyncDatabase database = getSyncDatabase();
            if (database != null) {
                // Removes only the exact uid, pid and action rows that were uploaded, so changes
                // queued in the meantime stay.
                database.deleteRecords(data.records);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
