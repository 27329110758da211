/*
 * Keeps the signed-in user's watch history in step between the local database and the server. A
 * login with a new account sets userId and freshLogin and starts a full sync; a logout drops that
 * user's pending SyncStore records. Local edits become pending "update" or "remove" records,
 * either through BookmarkEvent or through checkLocalUpdates diffing a cached snapshot. onSyncEvent
 * downloads or uploads through HistorySyncApi, and onResponse merges downloads in
 * syncRemoteHistories or deletes records the server accepted. The event handlers do nothing while
 * userId is empty.
 */
package com.alvilin.livevideo.sync;

import android.util.Log;

import com.alvilin.account.AccountApi;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.livevideo.MyFavorActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public final class HistorySyncManager implements OnRequestListener {

    private static HistorySyncManager instance;

    /**
     * Holds the openId of the signed-in account, or "" when signed out; the handlers treat an
     * empty value as not logged in.
     */
    private String userId;

    /**
     * Snapshot of the local histories taken by reloadLocalHistories, which checkLocalUpdates
     * compares the database against; it is null after logout.
     */
    private HashMap<String, Bookmark> localBookmarks;

    /**
     * Set by a login with a new account and cleared at the end of syncRemoteHistories. While it is
     * set, server deletions do not delete local records, and those local copies can be queued for
     * upload instead.
     */
    private boolean freshLogin = false;

    private HistorySyncManager() {
        AccountApi.AccountInfo accountInfo = VideoAccountCenter.getAccountInfo();
        // Starting from the current account means a later login event for the same openId does not
        // trigger another sync.
        this.userId = accountInfo != null ? accountInfo.openId : "";
        VideoAccountCenter.addLoginStateListener(new AccountApi.LoginStateListener() {
            @Override
            public void onLoginStateChange(boolean loginState, int action) {
                // String literals are interned, so this block and onSyncEvent lock the same
                // object, and a login change cannot interleave with a running sync or upload.
                synchronized ("SyncLogic") {
                    Log.d("SyncLogic", "onLoginStatusChange: is login : "
                            + loginState);

                    try {
                        if (loginState) {
                            AccountApi.AccountInfo accountInfo = VideoAccountCenter.getAccountInfo();
                            if (accountInfo != null) {
                                String uId = accountInfo.openId;
                                Log.d("SyncLogic", "onLoginStatusChange: new uId : " + uId + "  old uId:  " + userId);
                                // Only a non-empty openId that differs from the current one counts
                                // as a fresh login; a repeated event for the same account is
                                // ignored.
                                if (StringUtil.isNotEmpty(uId) && StringUtil.isNotEquals(uId, userId)) {
                                    userId = uId;
                                    freshLogin = true;
                                    requestSync();
                                }
                            }
                        } else {
                            // Logout acts only if someone was signed in. The old user's records
                            // are removed while userId still holds the old id, and only then are
                            // the id and the snapshot cleared.
                            if (!StringUtil.isEmpty(userId)) {
                                // 登出清空user id数据
                                SyncStore syncIO = getSyncIO();
                                if (syncIO != null) {
                                    syncIO.removeActionsByUid(userId);
                                }
                                userId = "";
                                // 缓存的历史记录备份也清空下
                                if (localBookmarks != null) {
                                    localBookmarks.clear();
                                    localBookmarks = null;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onVipStateChange(AccountApi.VipInfo vipInfo) {

            }
        });
        EventBus.getDefault().a(this);
    }

    /**
     * Lazily creates the single instance under the class lock, so the constructor's login listener
     * is added only once.
     */
    public static synchronized HistorySyncManager getInstance() {
        if (instance == null) {
            instance = new HistorySyncManager();
        }
        return instance;
    }

    /**
     * 全量同步
     */
    public static void requestSync() {
        EventBus.getDefault().c(new ActionEvent("action_sync"));
    }

    /**
     * 批量上传
     */
    public static void requestUpload() {
        EventBus.getDefault().c(new ActionEvent("action_upload"));
    }

    /**
     * 本地纯数据库数据的检查更新
     */
    public static void requestUpdateCheck() {
        EventBus.getDefault().c(new ActionEvent("action_check_update"));
    }

    /**
     * 重新更新本地纯数据库缓存
     */
    public void reloadLocalHistories() {
        // Skipped while signed out, so the snapshot cleared at logout stays null until a call made
        // after the next login.
        if (!StringUtil.isEmpty(userId)) {
            localBookmarks = VideoDbOperator.getLocalHistories();
        }
    }

    /**
     * 执行行为事件动作
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSyncEvent(ActionEvent event) {
        // Handles ActionEvent on an EventBus background thread under the SyncLogic lock, one
        // action per event.
        try {
            synchronized ("SyncLogic") {
                Log.d("SyncLogic", "onSyncEvent: uid : " + userId + "  action:  " + event.action + "  thread:  " + Thread.currentThread().getName());
                // Events that arrive while signed out are dropped, not deferred.
                if (StringUtil.isEmpty(userId)) {
                    return;
                }

                if ("action_sync".equals(event.action)) {
                    // Passes this object as the listener; onResponse reads the user id back from
                    // the request tag for the merge.
                    HistorySyncApi.getHistories(this, userId);

                } else if ("action_upload".equals(event.action)) {
                    // 获取更新和删除的数据
                    SyncStore syncIO = getSyncIO();
                    if (syncIO != null) {
                        // Updates and removals travel in separate batches, each sent only when its
                        // builder returned non-null. Their records stay in SyncStore until
                        // onResponse sees code 0.
                        UploadBatch bookmarkBatch = BookmarkJson.buildBookmarkBatch(syncIO.getUpdateActions(userId), userId);
                        if (bookmarkBatch != null) {
                            HistorySyncApi.updateHistories(this, bookmarkBatch);
                        }
                        UploadBatch removeBatch = BookmarkJson.buildRemoveBatch(syncIO.getRemoveActions(userId), userId);
                        if (removeBatch != null) {
                            HistorySyncApi.removeHistories(this, removeBatch);
                        }
                    }

                } else if ("action_check_update".equals(event.action)) {
                    checkLocalUpdates();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查本地数据库更新
     */
    private void checkLocalUpdates() {
        // Without a snapshot, as after a logout, nothing is compared or queued. The snapshot is
        // never replaced here, so later checks reuse it until reloadLocalHistories runs.
        if (CollectionUtil.isEmpty(localBookmarks)) {
            Log.d("SyncLogic", "checkLocalDataUpdate: local data is empty !!!!!");
            return;
        }

        SyncStore syncStore = getSyncIO();
        if (syncStore == null) {
            Log.d("SyncLogic", "checkLocalDataUpdate: null SyncIO !!!!!!!");
            return;
        }

        HashMap<String, Bookmark> localHistories = VideoDbOperator.getLocalHistories();
        // Only pids in the snapshot are examined. For example, snapshot {a, b} against a database
        // holding a changed b and a new c queues a remove for a and an update for b, and ignores
        // c.
        for (String pid : localBookmarks.keySet()) {
            Bookmark lastCached = localBookmarks.get(pid);
            Bookmark current = localHistories.get(pid);
            if (current == null) {
                // 历史成员被删除了
                syncStore.upsertAction(pid, userId, "remove");

            } else {
                // Only finished and createTime are compared, so changes to other fields queue
                // nothing.
                boolean isUpdate = current.finished != lastCached.finished || current.createTime != lastCached.createTime;
                if (isUpdate) {
                    syncStore.upsertAction(pid, userId, "update");
                }
            }
        }
        // 检查完立即批量上传
        requestUpload();
    }

    /**
     * BookmarkEvent carries a single pid and action, which onSyncBeanEvent stores.
     */
    public static void requestRemove(String pid) {
        EventBus.getDefault().c(new BookmarkEvent(pid, "remove"));
    }

    public static void requestUpdate(String pid) {
        EventBus.getDefault().c(new BookmarkEvent(pid, "update"));
    }

    /**
     * 插入或更新行为动作
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSyncBeanEvent(BookmarkEvent event) {
        // Runs on an async thread outside the SyncLogic lock, so it can record actions while a
        // sync or upload is in progress.
        Log.d("SyncLogic", "onSyncBeanEvent: thread : " + Thread.currentThread().getName());
        if (StringUtil.isEmpty(userId)) {
            Log.d("SyncLogic", "onSyncBeanEvent: not login do not sync histories >>>>>");
            return;
        }

        SyncStore syncIO = getSyncIO();
        if (syncIO != null) {
            Log.d("SyncLogic", "onSyncBeanEvent: insert action pid : " + event.pid + "  action:  " + event.action);
            syncIO.upsertAction(event.pid, userId, event.action);
        }
    }

    @Override
    public synchronized void onResponse(Request request, int requestId, Response response) {
        // Only state 1 is handled. Null inputs and other states are ignored, which leaves uploaded
        // records pending for a later upload.
        if (request != null && response != null && response.getState() == 1) {
            int responseStatus = response.getState();
            Log.d("SyncLogic", "onResponse: response status : " + responseStatus);

            if (responseStatus == 1) {

                try {
                    String result = (String) response.getResultData();
                    LogUtil.logVerboseInDebug("SyncLogic", "onResponse: result : " + result);
                    // requestId 1 carries the user id as its tag and is merged; 2 and 3 carry the
                    // UploadBatch that was sent.
                    switch (requestId) {
                        case 1:
                            syncRemoteHistories(result, (String) request.getTag());
                            break;

                        case 2:
                        case 3:
                            UploadBatch uploadBatch = (UploadBatch) request.getTag();

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code", -1);

                                // Code 0 deletes every record in the batch from SyncStore. Any
                                // other code, including -1 when code is missing, keeps them so the
                                // next upload sends them again.
                                if (code == 0) {
                                    // 删除已上传的本地行为记录
                                    SyncStore syncStore = HistorySyncManager.getSyncIO();
                                    if (syncStore != null) {
                                        syncStore.removeActions(uploadBatch.bookmarks);
                                    }

                                } else {
                                    Log.d("SyncLogic", "onUploadSuccess: response code not 0 ???? ");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The userId parameter comes from the request tag and shadows the field, so the merge uses the
     * account the download was started for. Remote records are merged into the database first,
     * then local records the server lacks are queued for upload.
     */
    private void syncRemoteHistories(String result, String userId) {
        HashMap<String, Bookmark> remoteBookmarks = BookmarkJson.parseBookmarks(result);
        // 读取本地所有记录
        HashMap<String, Bookmark> localHistories = VideoDbOperator.getLocalHistories();
        HashMap<String, Bookmark> localNewAdds = new HashMap<>();

        HashMap<String, SyncStore.SyncRecord> removeActions = null;
        HashMap<String, SyncStore.SyncRecord> updateActions = null;
        // 首先获取更新和删除动作的map
        SyncStore syncStore = HistorySyncManager.getSyncIO();
        if (syncStore != null) {
            // Pending actions are read once, before the merge. A pending remove stops a remote
            // record from being added back, and a pending update stops a remote deletion from
            // removing the local copy.
            removeActions = syncStore.getActionMap(userId, "remove");
            updateActions = syncStore.getActionMap(userId, "update");
        }

        // 再将服务器给的历史记录与本地记录结合，构造出一个全的历史记录
        for (String pid : remoteBookmarks.keySet()) {
            Bookmark bookmark = remoteBookmarks.get(pid);
            Bookmark localBookmark = localHistories.get(pid);
            if (bookmark != null) {
                if (localBookmark != null) {
                    Log.d("SyncLogic", "onGetHistories: remote delete : " + bookmark.version + "  new login:  " + freshLogin);
                    // 如果服务器给的记录已删除
                    if (bookmark.version == 1) {
                        // A remote deletion removes the local row only outside a fresh login and
                        // only when no update is pending. On a fresh login, the reverse pass below
                        // queues the local copy instead.
                        if (!freshLogin && (updateActions == null || !updateActions.containsKey(bookmark.key))) {
                            VideoDbOperator.deleteRecord(bookmark.key);
                        }

                    } else {
                        // 如果服务器给的记录更新时间比本地新
                        if (bookmark.duration > localBookmark.duration) {
                            // For example, a remote duration of 200 against a local 150 copies the
                            // remote values into the local row, and 150 against 200 queues an
                            // update. Equal values change nothing, and program fields such as
                            // poster and title stay local.
                            localBookmark.duration = bookmark.duration;
                            localBookmark.finished = bookmark.finished;
                            localBookmark.createTime = bookmark.createTime;
                            localBookmark.fileSize = bookmark.fileSize;
                            localBookmark.playedPosition = bookmark.playedPosition;
                            localBookmark.quality = bookmark.quality;
                            localBookmark.channelId = bookmark.channelId;
                            localBookmark.cover = bookmark.cover;
                            localBookmark.description = bookmark.description;
                            // 更新下本地记录
                            VideoDbOperator.addOrUpdateRecord(localBookmark, false, false);

                        } else if (bookmark.duration < localBookmark.duration && syncStore != null) {
                            syncStore.upsertAction(pid, userId, "update");
                        }
                    }
                }
            }

            // A remote record missing locally is added only when no local remove is pending and
            // the server has not marked it deleted.
            if (localBookmark == null && bookmark != null && (removeActions == null || !removeActions.containsKey(pid))) {
                // 如果服务端给的是正常状态，即没被删除，则加入新始数据
                if (bookmark.version != 1) {
                    localNewAdds.put(pid, bookmark);
                }
            }
        }
        // 填充剧目节目单信息
        fillProgramInfo(localNewAdds);

        // 再次反向对比远程与本地数据差异
        if (syncStore != null) {
            // The reverse pass, change event, upload and freshLogin reset run only when SyncStore
            // opened; otherwise freshLogin stays set for the next sync.
            for (String pid : localHistories.keySet()) {
                Bookmark localBookmark = localHistories.get(pid);
                Bookmark remoteBookmark = remoteBookmarks.get(pid);

                // 服务器没有此记录
                if (remoteBookmark == null || (remoteBookmark.version == 1 && freshLogin)) {
                    // 再检查本地是否有删除此记录
                    if (removeActions == null || !removeActions.containsKey(pid)) {
                        // 存放历史记录不同步历史记录
                        if (!localBookmark.isZoneHistory()
                                // 直播不同步
                                && !localBookmark.isLive()
                                // 频道也不同步
                                && localBookmark.liveType != 4) {
                            // 将此历史记录添加进更新队列
                            syncStore.upsertAction(pid, userId, "update");
                        }
                    }
                }
            }

            // freshLogin is reset only after the reverse pass has used it, and the upload sends
            // the differences just queued.
            EventBus.getDefault().c(new MyFavorActivity.HistoryChangeEvent());
            // 然后立即执行差异部分的批量上传
            requestUpload();
            // 更新完之后立即重置首次登录标识
            freshLogin = false;
        }
    }

    /**
     * 填补剧目历史记录的节目单信息
     * @param bookmarks 需要填充的新增记录
     */
    private static void fillProgramInfo(HashMap<String, Bookmark> bookmarks) {
        // Fetches program details for all new pids in one call and saves a bookmark only when a
        // VideoInfo with its id comes back, so pids without details are not stored. sourceIndex
        // and siteId come from app settings, not the server. An exception skips the remaining
        // saves.
        try {
            if (!bookmarks.isEmpty()) {
                ArrayList<String> pids = new ArrayList<>();
                pids.addAll(bookmarks.keySet());
                ArrayList<VideoInfo> videoInfos = VideoHttpApi.loadProgramsByIds(pids);
                for (VideoInfo videoInfo : videoInfos) {
                    Bookmark bookmark = bookmarks.get(videoInfo.id);
                    if (bookmark != null) {
                        bookmark.poster = videoInfo.title;
                        bookmark.sourceType = videoInfo.categoryId;
                        bookmark.title = videoInfo.poster;
                        bookmark.url = videoInfo.infoText;
                        bookmark.progress = videoInfo.rating;
                        bookmark.playMode = videoInfo.curEpisode;
                        bookmark.subtitle = videoInfo.cid;
                        bookmark.playedEpisodes = videoInfo.vipTypes;
                        bookmark.vip = videoInfo.isMovie;
                        bookmark.sourceIndex = AppSetting.getDefaultVideoRatio(ApplicationInfo.getContext());
                        bookmark.siteId = AppSetting.getVideoDecoderType(ApplicationInfo.getContext());
                        bookmark.audioTrack = videoInfo.isSeries;
                        bookmark.rotation = videoInfo.isFinish;

                        LogUtil.logVerboseInDebug("SyncLogic", "syncRemoteBookmark2Local sync program : " + bookmark.poster);
                        // 缓存至数据库
                        VideoDbOperator.addOrUpdateRecord(bookmark, false, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取同步操作数据库
     * @return SyncIO
     */
    private static SyncStore getSyncIO() {
        // Returns null when SyncStore cannot be opened; every caller checks for null and skips its
        // SyncStore work.
        SyncStore syncStore = null;
        try {
            syncStore = SyncStore.getInstance(ApplicationInfo.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncStore;
    }

    private static final class ActionEvent {

        /**
         * Holds action_sync, action_upload or action_check_update; onSyncEvent ignores any other
         * value.
         */
        String action;

        ActionEvent(String action) {
            this.action = action;
        }
    }

    private static final class BookmarkEvent {

        String pid;

        /**
         * Holds "update" or "remove", stored as is by onSyncBeanEvent.
         */
        String action;

        BookmarkEvent(String pid, String action) {
            this.pid = pid;
            this.action = action;
        }
    }
}
