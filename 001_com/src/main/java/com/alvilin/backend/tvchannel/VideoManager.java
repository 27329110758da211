/*
 * Periodically checks local watch-history bookmarks against the program service, writes back
 * new-episode and recommendation updates, and then notifies the user. Two self-rescheduling
 * messages run on a background handler thread. The check pass caches local bookmarks, queries
 * their programs, syncs online state and merged ids, and flags bookmarks that gained episodes. The
 * cluster pass adds recommended programs not yet in history and orders them with
 * mergeHistoryOrder. Both passes share the recordsById cache and the changedRecords weights, and
 * write a RecordUpdate whose UpdateResult comes back through OnVideoRecordUpdate, which raises a
 * chase-drama or history notification.
 */
package com.alvilin.backend.tvchannel;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.ProgramApi;
import com.alvilin.common.api.impl.types.ProgramDetail;
import com.alvilin.common.api.impl.types.ProgramResponse;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.RecordUpdate;
import com.alvilin.common.notification.NotificationCenter;
import com.alvilin.common.notification.NotificationHelper;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class VideoManager extends BackendManagerBase implements VideoDbOperator.OnVideoRecordUpdateListener {
    private final static String TAG = "VideoManager";
    private static final int MSG_CHECK_UPDATE = 1;
    private static final int MSG_GET_CLUSTER = 2;
    private static final int CHASE_DRAMA_HAS_UPDATE_FLAG = 257;
    private static final int HISTORY_HAS_UPDATE_FLAG = 258;
    private static final int RECORD_REASON_CHASE_UPDATE = 1;
    private static final int RECORD_REASON_LIKED = 5;
    /**
     * Bookmarks from the last queryRecords call, keyed by id; cacheRecords rebuilds it at the
     * start of each pass and syncRecordStatus edits it.
     */
    private HashMap<String, Bookmark> recordsById;
    /**
     * Bookmarks whose weight this class raised, keyed by id; nothing here clears it, so it carries
     * weights from one pass to the next for getMaxWeight and mergeHistoryOrder.
     */
    private HashMap<String, Bookmark> changedRecords;
    /**
     * Ids in the order queryRecords returned them; the check pass queries programs for exactly
     * this list.
     */
    private List<String> recordIds;

    /**
     * Passed to queryClusterPrograms; changed through setChaseDramaEnabled.
     */
    private boolean chaseDramaEnabled = false;
    /**
     * Bookmark id that the check pass never flags, set through setCurrentId.
     */
    private String currentId;
    /**
     * Repeat intervals of 1800000 ms (30 minutes) for the check and cluster passes; positive
     * values from the online config replace them.
     */
    private int checkIntervalMs = 1800000;
    private int clusterIntervalMs = 1800000;
    /**
     * How long after its updateTime a flagged, unread bookmark still counts as hot in
     * mergeHistoryOrder; history_sort_config may replace it.
     */
    private long hotDurationMs = 86400000; // 24 hour
    private Handler handler;
    private BackendService service;

    /**
     * Carried to OnVideoRecordUpdate as the RecordUpdate extra; in the check pass, reasons gets
     * one entry per bookmark added to the update, 0 when that bookmark was not flagged.
     */
    public final class UpdateResult {
        public boolean hasHistoryUpdate;
        public boolean hasChaseUpdate;
        public List<Integer> reasons = new ArrayList<Integer>();

        public UpdateResult() {
            hasHistoryUpdate = false;
            hasChaseUpdate = false;
        }
    }

    /**
     * Missing or non-positive values leave the current intervals as they are; e.g.
     * {"check_chase_drama_interval":600000} shortens only the check interval to ten minutes.
     */
    private void loadUpdateConfig() {
        String configStr = OnlineParamsLoader.getString("check_video_update_config");
        LogUtil.t(TAG, "check config: " + configStr);
        int milliseconds = 0;
        try {
            if (StringUtil.isNotEmpty(configStr)) {
                JSONObject object = new JSONObject(configStr);
                milliseconds = object.optInt("check_chase_drama_interval");
                if (milliseconds > 0) {
                    checkIntervalMs = milliseconds;
                }
                milliseconds = object.optInt("get_cluster_interval");
                if (milliseconds > 0) {
                    clusterIntervalMs = milliseconds;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Enabling reloads the interval config; disabling only clears the flag, which the next cluster
     * pass sends to the query.
     */
    public void setChaseDramaEnabled(boolean enabled) {
        chaseDramaEnabled = enabled;
        if (enabled) {
            loadUpdateConfig();
        }
    }

    public VideoManager(BackendService service) {
        this.recordsById = new HashMap<String, Bookmark>();
        this.changedRecords = new HashMap<String, Bookmark>();
        this.recordIds = new ArrayList<String>();
        this.service = service;
        // On this device type the passes start on their own, check after 6 s and cluster after 12
        // s; otherwise the constructor schedules nothing and scheduleChecks must be called.
        if (DeviceCompatibilitySetting.isWeboxDevice()) {
            scheduleChecks(6000);
        }
        loadUpdateConfig();
    }

    @Override
    public void OnVideoRecordUpdate(final RecordUpdate recordList) {
        // Updates whose extra is not an UpdateResult produce no push or notification.
        if (recordList == null) return;
        if (!(recordList.extra instanceof UpdateResult)) return;
        UpdateResult updateResult = (UpdateResult) recordList.extra;
        // The record-update push is sent only when another app is on top; the chase or history
        // notification below is sent either way.
        if (!isAppForeground()) {
            LogUtil.i(TAG, "push video record update when app is not in foreground!");
            new NotificationHelper(this.service).pushRecordUpdate(recordList);
        }
        // A chase update wins: when both flags are set, only the chase notification is sent.
        if (updateResult.hasChaseUpdate) {
            LogUtil.i(TAG, "has chase drama update !!!!!!!");
            sendChaseDramaNotification(true);
        } else if (updateResult.hasHistoryUpdate) {
            LogUtil.i(TAG, "has history update !!!!!!!");
            sendChaseDramaNotification(false);
        }
    }

    private boolean isAppForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single top task is examined, and an activity class name containing
            // "com.alvilin" counts as foreground; an empty list or any exception yields false.
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
            if (taskList.size() > 0) {
                return taskList.get(0).topActivity.getClassName().contains("com.alvilin");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    // ================== callbacks for BackendManagerBase ==================
    @Override
    protected void initHandler() {
        if (handler == null) {
            // The thread is reachable only through the handler's looper, which releaseHandler
            // quits.
            HandlerThread thread = new HandlerThread("check_update_thread");
            thread.start();
            // Passes run one at a time on this thread, and every method that reads or changes
            // recordsById, recordIds and changedRecords is called only from here.
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    VideoDbOperator videoDb = null;
                    switch (message.what) {
                        case MSG_CHECK_UPDATE:
                            try {
                                videoDb = VideoDbOperator.getInstance(service);
                                // Refreshes the cache first so recordIds and recordsById match
                                // current history before the query.
                                cacheRecords(videoDb.queryRecords());
                                ProgramApi.getInstance();
                                ProgramResponse response = new ProgramResponse();
                                // Programs are looked up for every cached id; syncRecordStatus
                                // then applies deletions, status changes and id merges before any
                                // bookmark is flagged.
                                response.addAll(ProgramApi.queryPrograms(recordIds));
                                syncRecordStatus(response);

                                VideoDbOperator vodbOperator = VideoDbOperator.getInstance(service);
                                UpdateResult updateResult = new UpdateResult();
                                List<Bookmark> bookmarks = new ArrayList<Bookmark>();
                                long maxWeight = vodbOperator.getMaxPosWeight();
                                long cachedWeight = getMaxWeight();
                                // The starting weight is the larger of the database maximum and
                                // the highest weight raised in earlier passes, so flagged
                                // bookmarks land above both; e.g. database 10 and cached 12 give
                                // 12.
                                long currentWeight = maxWeight >= cachedWeight ? maxWeight : cachedWeight;
                                Iterator i = response.iterator();
                                ProgramDetail program;
                                while (i.hasNext()) {
                                    program = (ProgramDetail) i.next();
                                    int reason = 0;
                                    Bookmark bookmark = (Bookmark) recordsById.get(program.id);

                                    // Only bookmarks that gained episodes and are unfinished go
                                    // into the update; bookmarks already in history that fail this
                                    // test are left out entirely.
                                    if (bookmark != null && program.episodeCount > bookmark.episodeCount && !bookmark.isFinished()) {
                                        // The bookmark matching currentId still has its episode
                                        // data refreshed below but is never flagged.
                                        if (!StringUtil.isEquals(currentId, bookmark.id)) {
                                            if (bookmark.isChasing()) {
                                                updateResult.hasChaseUpdate = true;
                                                reason = RECORD_REASON_CHASE_UPDATE;
                                                bookmark.updateFlag = CHASE_DRAMA_HAS_UPDATE_FLAG;
                                                // Each flagged bookmark below currentWeight takes
                                                // the next weight, so the last one flagged ends
                                                // highest; e.g. with currentWeight 10, weights 4 and
                                                // 7 become 11 and 12.
                                                if (bookmark.weight < currentWeight) {
                                                    currentWeight = currentWeight + 1;
                                                    bookmark.weight = currentWeight;
                                                }
                                                // put changed record into map here
                                                changedRecords.put(bookmark.id, bookmark);
                                            } else {
                                                // A bookmark that is not being chased counts as
                                                // liked if it was watched far enough or long enough
                                                // and carries no history flag yet; e.g. ratio 80,
                                                // duration 3000 and position 2400 pass, because
                                                // 3000*80/100 = 2400.
                                                int progressRatio = OnlineParamsLoader.getInt("like_filter_progress");
                                                boolean hasProgress = (bookmark.duration > 0 && bookmark.position >= (bookmark.duration * progressRatio / 100));
                                                int minPlayTime = OnlineParamsLoader.getInt("like_filter_cumulative_player_time");
                                                boolean hasEnoughTime = (bookmark.playDuration >= minPlayTime);
                                                boolean isLiked = (hasProgress || hasEnoughTime) && !bookmark.hasHistoryUpdate();
                                                if (isLiked) {
                                                    updateResult.hasHistoryUpdate = true;
                                                    reason = RECORD_REASON_LIKED;
                                                    bookmark.updateFlag = HISTORY_HAS_UPDATE_FLAG;
                                                    if (bookmark.weight < currentWeight) {
                                                        currentWeight = currentWeight + 1;
                                                        bookmark.weight = currentWeight;
                                                    }
                                                    changedRecords.put(bookmark.id, bookmark);
                                                }
                                            }
                                        }
                                        // Refreshed for every bookmark that gained episodes,
                                        // flagged or not; its reason is stored at the same index
                                        // as the bookmark in the list.
                                        bookmark.updateTime = SystemUtil.currentTimeMillis();
                                        // Keeps currentWeight at least as high as any bookmark
                                        // seen so far, so a later bump always lands above it.
                                        currentWeight = currentWeight > bookmark.weight ? currentWeight : bookmark.weight;
                                        bookmark.episodeCount = program.episodeCount;
                                        bookmark.updateInfo = program.updateInfo;
                                        bookmark.statusText = program.statusText;
                                        bookmarks.add(bookmark);
                                        updateResult.reasons.add(reason);
                                    } else if (bookmark == null) {
                                        // here bookmark == null
                                        if (!program.isRecommended() || !program.isOnline()) {
                                            continue;
                                        }
                                        // A program with no local bookmark becomes a new history
                                        // entry only when it is recommended and online; it is
                                        // flagged with the liked reason and bumped like other
                                        // flagged bookmarks.
                                        bookmark = toBookmark(program);
                                        bookmark.updateFlag = HISTORY_HAS_UPDATE_FLAG;
                                        updateResult.hasHistoryUpdate = true;
                                        reason = RECORD_REASON_LIKED;
                                        if (bookmark.weight < currentWeight) {
                                            currentWeight = currentWeight + 1;
                                            bookmark.weight = currentWeight;
                                        }
                                        bookmark.updateTime = SystemUtil.currentTimeMillis();
                                        currentWeight = currentWeight > bookmark.weight ? currentWeight : bookmark.weight;
                                        bookmarks.add(bookmark);
                                        updateResult.reasons.add(reason);
                                        // put changed record into map here
                                        changedRecords.put(bookmark.id, bookmark);
                                    }
                                }

                                RecordUpdate recordUpdate;
                                if (!bookmarks.isEmpty()) {
                                    // OnVideoRecordUpdate later reads updateResult back from
                                    // extra; when no bookmark qualified, nothing is written.
                                    recordUpdate = new RecordUpdate(bookmarks, VideoManager.this, updateResult);
                                } else {
                                    recordUpdate = null;
                                }
                                if (recordUpdate != null) {
                                    videoDb.updateRecords(recordUpdate);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            // Rescheduled whether or not the pass threw, so one failure does not
                            // end the periodic check; the interval is read each time, so a config
                            // change applies from the next round.
                            scheduleMessage(MSG_CHECK_UPDATE, checkIntervalMs);
                            break;
                        case MSG_GET_CLUSTER:
                            try {
                                // With clustering switched off, the pass only logs and keeps
                                // rescheduling, so switching it on takes effect at the next round.
                                if (!AppSetting.isHistoryClusterOpen(service)) {
                                    Log.d(TAG, "history cluster closed just loop task !!!!!!");
                                } else {
                                    videoDb = VideoDbOperator.getInstance(service);
                                    cacheRecords(videoDb.queryRecords());
                                    ProgramApi.getInstance();
                                    ProgramResponse response = new ProgramResponse();
                                    response.addAll(ProgramApi.queryClusterPrograms(chaseDramaEnabled));
                                    // syncRecordStatus runs before the containsKey test, so a
                                    // bookmark re-keyed to a program's new id counts as already in
                                    // history and is not added again.
                                    syncRecordStatus(response);
                                    UpdateResult updateResult = new UpdateResult();
                                    ArrayList<Bookmark> newMark = new ArrayList<Bookmark>();
                                    Iterator i = response.iterator();
                                    while (i.hasNext()) {
                                        ProgramDetail programDetail = (ProgramDetail) i.next();
                                        if (!recordsById.containsKey(programDetail.id)) {
                                            // New bookmarks get no weight here; mergeHistoryOrder
                                            // assigns it afterwards.
                                            if (programDetail.isRecommended() && programDetail.isOnline()) {
                                                Bookmark bookmark = toBookmark(programDetail);
                                                // update result
                                                bookmark.updateFlag = HISTORY_HAS_UPDATE_FLAG;
                                                updateResult.hasHistoryUpdate = true;
                                                bookmark.updateTime = SystemUtil.currentTimeMillis();
                                                // update to list
                                                newMark.add(bookmark);
                                                updateResult.reasons.add(RECORD_REASON_LIKED);
                                            }
                                        }
                                    }
                                    newMark = mergeHistoryOrder(newMark);
                                    RecordUpdate recordUpdate;
                                    if (!newMark.isEmpty()) {
                                        recordUpdate = new RecordUpdate(newMark, VideoManager.this, updateResult);
                                    } else {
                                        recordUpdate = null;
                                    }
                                    if (recordUpdate != null) {
                                        videoDb.updateRecords(recordUpdate);
                                    }
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            // Rescheduled after clusterIntervalMs, even when clustering is off or
                            // the pass threw.
                            scheduleMessage(MSG_GET_CLUSTER, clusterIntervalMs);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    @Override
    protected void releaseHandler() {
        if (handler != null) {
            // Drops pending passes and quits the background looper; clearing the field lets
            // getHandler build a new thread next time.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }
    }

    @Override
    protected Handler getHandler() {
        initHandler();
        return handler;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getMessageName(int messageId) {
        String[] messageName = {
                "MSG_CHECK_UPDATE",
                "MSG_GET_CLUSTER"
        };
        // Maps id 1 to index 0 and id 2 to index 1; id 3 gives index 2, outside the array, so
        // "MSG_UNKNOWN" is returned.
        return messageId - MSG_CHECK_UPDATE >= 0 && messageId - MSG_CHECK_UPDATE < messageName.length ?
                messageName[messageId - MSG_CHECK_UPDATE] : "MSG_UNKNOWN";
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void scheduleChecks(int delay) {
        // The cluster pass is always queued 6000 ms after the check pass; e.g. a delay of 6000
        // runs the check at 6 s and the cluster at 12 s.
        scheduleMessage(MSG_CHECK_UPDATE, delay);
        delay += 6000;
        scheduleMessage(MSG_GET_CLUSTER, delay);
    }

    private void sendChaseDramaNotification(boolean isChaseDrama) {
        // Broadcasts which kind of update occurred, with state true, and also shows the matching
        // system notification.
        Bundle msgBundle = new Bundle();
        msgBundle.putBoolean("is_chase_drama", isChaseDrama);
        msgBundle.putBoolean("state", true);
        BroadcastCenter.getInstance().sendBroadcast("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", msgBundle);
        NotificationCenter.showChaseDramaNotification(service, isChaseDrama);
    }

    /**
     * Clears and refills both containers together so they describe the same query; with repeated
     * ids, the list keeps each occurrence and the map keeps the last bookmark.
     */
    private void cacheRecords(List<Bookmark> models) {
        this.recordsById.clear();
        this.recordIds.clear();
        for (Bookmark model : models) {
            this.recordIds.add(model.id);
            this.recordsById.put(model.id, model);
        }
    }

    /**
     * Removes bookmarks for deleted programs from the database, writes back changes in online
     * state or status text, and moves bookmarks stored under ids that a program merged onto that
     * program's id.
     */
    private void syncRecordStatus(List<ProgramDetail> details) {
        LogUtil.i(TAG, "checkStatusAndMergedIds, begin >>>>>> ");
        VideoDbOperator db = VideoDbOperator.getInstance(service);
        Iterator iterator = details.iterator();
        while (iterator.hasNext()) {
            ProgramDetail detail = (ProgramDetail) iterator.next();
            Bookmark record = this.recordsById.get(detail.id);

            // check status change here
            if (record != null) {
                if (!detail.isDeleted()) {
                    // The double negation reduces to the two online flags differing.
                    boolean changed = !record.isOnline() != !detail.isOnline();
                    if (changed || !record.statusText.equals(detail.statusText)) {
                        LogUtil.i(TAG, "program status has changed, program id = " + detail.id + ", update local database!!!");
                        record.onlineState = detail.isOnline() ? 1 : 0;
                        record.statusText = detail.statusText;
                        db.updateRecord(record);
                    }
                } else {
                    // A deleted program's bookmark leaves the database but stays in recordsById
                    // for the rest of the pass.
                    db.deleteRecord(record.id);
                }
            }
            // check id change here
            if (detail.mergedIds != null && !detail.mergedIds.isEmpty()) {
                Iterator i = detail.mergedIds.iterator();
                while (i.hasNext()) {
                    String oldId = (String) i.next();
                    Bookmark oldValue = (Bookmark) this.recordsById.get(oldId);
                    if (oldValue != null) {
                        // The bookmark under the old id always leaves the cache and the database;
                        // it is re-added under the new id only when no bookmark exists there and
                        // the program is not deleted.
                        this.recordsById.remove(oldId);
                        db.deleteRecord(oldValue.id);
                        if (record == null) {
                            if (!detail.isDeleted()) {
                                LogUtil.i(TAG, "local record has changed, old id ="
                                        + " " + oldValue.id + ", " + "new id = " + detail.id
                                        + ", update local database !!!");
                                oldValue.id = detail.id;
                                oldValue.statusText = detail.statusText;
                                oldValue.onlineState = detail.isOnline() ? 1 : 0;
                                this.recordsById.put(oldValue.id, oldValue);
                                db.updateRecord(oldValue);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places new cluster bookmarks just below the leading hot bookmarks and returns them together
     * with those hot bookmarks, whose weights are raised to stay on top; an empty input is
     * returned unchanged.
     */
    private ArrayList<Bookmark> mergeHistoryOrder(ArrayList<Bookmark> newRecords) {
        try {
            if (!newRecords.isEmpty()) {
                ArrayList<Bookmark> allRecords = new ArrayList<Bookmark>(this.recordsById.values());
                // This first loop gives each cached bookmark the higher weight recorded for it in
                // changedRecords; its else branch runs once, when the loop ends, and always
                // returns.
                Iterator<Bookmark> it0 = allRecords.iterator();
                while (true) {
                    if (it0.hasNext()) {
                        Bookmark bookmark0 = it0.next();
                        if (this.changedRecords.containsKey(bookmark0.id)) {
                            if (bookmark0.weight < this.changedRecords.get(bookmark0.id).weight) {
                                bookmark0.weight = this.changedRecords.get(bookmark0.id).weight;
                            }
                        }
                    } else {
                        // Sorted highest weight first, so the scan below starts from the top of
                        // history.
                        Collections.sort(allRecords, VideoManager.recencyComparator);
                        String string = OnlineParamsLoader.getString("history_sort_config");
                        LogUtil.t(TAG, "history config: " + string);
                        try {
                            if (StringUtil.isNotEmpty(string)) {
                                JSONObject object = new JSONObject(string);
                                long mills = object.optLong("hot_duration");
                                if (mills > 0) {
                                    this.hotDurationMs = mills;
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        ArrayList<Bookmark> hotVideos = new ArrayList<Bookmark>();
                        long maxWeight = 0;
                        // Collects the unbroken run of hot bookmarks at the top (flagged, unread
                        // and updated within hotDurationMs) and stops at the first that fails.
                        // maxWeight ends as that bookmark's weight, or the last one's when all are
                        // hot.
                        Iterator<Bookmark> it = allRecords.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                Bookmark bookmark = it.next();
                                maxWeight = bookmark.weight;
                                if ((bookmark.hasChaseUpdate() || bookmark.hasHistoryUpdate()) && !bookmark.isUpdateRead()) {
                                    long offsetMs = SystemUtil.currentTimeMillis() - bookmark.updateTime;
                                    LogUtil.d(TAG, "record offset is : " + offsetMs);
                                    // An updateTime in the future or exactly now also ends the
                                    // run.
                                    if (offsetMs <= 0 || offsetMs > this.hotDurationMs) {
                                        break;
                                    }
                                    hotVideos.add(bookmark);
                                    continue;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }

                        // When a non-hot bookmark stopped the scan, new bookmarks start one above
                        // it; e.g. hot 20 and 18, then 15: maxWeight becomes 16, two new bookmarks
                        // get 16 and 17, and the hot ones become 22 and 20. With no cached
                        // bookmarks, new ones start at 0.
                        if (hotVideos.size() < allRecords.size()) {
                            maxWeight++;
                        }

                        Iterator<Bookmark> it2 = newRecords.iterator();
                        while (it2.hasNext()) {
                            Bookmark bookmark2 = it2.next();
                            bookmark2.weight = maxWeight;
                            this.changedRecords.put(bookmark2.id, bookmark2);
                            maxWeight++;
                        }

                        if (!hotVideos.isEmpty()) {
                            // Hot bookmarks move up by the number of new ones and are returned
                            // with them so their weights are written too; if every bookmark was
                            // hot (say 20 and 18), two new ones get 18 and 19 while the hot become
                            // 22 and 20.
                            int newRecordCount = newRecords.size();
                            Iterator<Bookmark> it3 = hotVideos.iterator();
                            while (it3.hasNext()) {
                                Bookmark bookmark3 = it3.next();
                                bookmark3.weight += (long) newRecordCount;
                                newRecords.add(bookmark3);
                                this.changedRecords.put(bookmark3.id, bookmark3);
                            }
                        }
                        return newRecords;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return newRecords;
    }

    private long getMaxWeight() {
        // Highest weight among bookmarks re-weighted so far, or 0 when there are none.
        long maxWeight = 0;
        for (Bookmark bookmark : this.changedRecords.values()) {
            maxWeight = bookmark.weight > maxWeight ? bookmark.weight : maxWeight;
        }
        return maxWeight;
    }

    /**
     * Copies display and catalogue fields from the program; episode index, position and play state
     * start at 0, and weight keeps whatever value a new Bookmark has.
     */
    private static Bookmark toBookmark(ProgramDetail programDetail) {
        Bookmark bookmark = new Bookmark();
        bookmark.title = programDetail.title;
        bookmark.id = programDetail.id;
        bookmark.playIndex = 0;
        bookmark.position = 0;
        bookmark.playState = 0;
        bookmark.updateInfo = programDetail.updateInfo;
        bookmark.episodeCount = programDetail.episodeCount;
        bookmark.category = programDetail.category;
        bookmark.rating = programDetail.rating;
        bookmark.statusText = programDetail.statusText;
        bookmark.region = programDetail.region;
        bookmark.poster = programDetail.poster;
        bookmark.subtitle = programDetail.subtitle;
        bookmark.source = programDetail.source;
        bookmark.setLabels(programDetail.labels);
        bookmark.setAttributes(programDetail.attributes);
        return bookmark;
    }

    // sorts by weight, highest first
    private static final Comparator<Bookmark> recencyComparator = new Comparator<Bookmark>() {
        public int compare(Bookmark a, Bookmark b) {
            long offset = b.weight - a.weight;
            // Returns the sign of the long difference rather than the difference itself, because
            // the result must be an int.
            return offset > 0 ? 1 : (offset < 0 ? -1 : 0);
        }
    };

}
