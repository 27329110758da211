/*
 * Periodically checks stored video bookmarks against the server, flags those with new content and
 * posts a notification. One message type drives a loop on a private HandlerThread.
 * checkVideoUpdate loads bookmarks and splits them into series to query by id and flagged zone
 * records. syncProgramStatus then applies status and merged ids, and applyProgramUpdates marks
 * newer episodes. Zones are asked about separately through DrameVoApi. Both paths write changed
 * bookmarks back and call dispatchUpdateResult. The three collections are rebuilt at the start of
 * every check and shared by these steps, and each run schedules the next one after
 * checkIntervalMs.
 */
package com.alvilin.backend.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import com.alvilin.backend.BackendModule;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.critical.api.DrameVoApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public final class VideoUpdateManager extends BackendModule {
    private static final int MSG_CHECK_UPDATE = 1;

    private Handler handler;
    /**
     * Holds the bookmarks queried by id. syncProgramStatus re-keys merged records here so that
     * applyProgramUpdates finds them under the new id.
     */
    private HashMap<String, Bookmark> recordsById = new HashMap<>();
    private List<String> pendingIds = new ArrayList<>();
    /**
     * Zone bookmarks with zoneFlag 1, keyed by zone id. The zone callback looks up each returned
     * id here.
     */
    final Map<String, Bookmark> flaggedRecords = new HashMap<>();
    private BackendService backendService;
    private String playingId;
    /**
     * Defaults to 7200000 ms, which is two hours. loadConfig replaces it only with a positive
     * configured value.
     */
    private int checkIntervalMs = 7200000;

    public VideoUpdateManager(BackendService service) {
        backendService = service;
        // Only on Webox devices does the constructor schedule a first check, 6000 ms later. On
        // other devices it schedules nothing.
        if (DeviceCompatibilitySetting.isWeboxDevice()) {
            scheduleMessage(MSG_CHECK_UPDATE, 6000);
        }
        loadConfig();
    }

    private void loadConfig() {
        String str = OnlineParamsLoader.getString("check_video_update_config");
        LogUtil.t("VideoManager", "check config: " + str);
        try {
            if (StringUtil.isNotEmpty(str)) {
                // optInt gives 0 for a missing or non-numeric key. A config with
                // check_chase_drama_interval 3600000 sets one hour, while an empty object keeps
                // the current value. Invalid JSON is caught and also keeps it.
                int interval = new JSONObject(str).optInt("check_chase_drama_interval");
                if (interval > 0) {
                    checkIntervalMs = interval;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloading only changes checkIntervalMs. A check that is already scheduled keeps its delay,
     * and the new value applies from the next reschedule.
     */
    public final void refreshConfig(boolean enable) {
        if (enable) {
            loadConfig();
        }
    }

    @Override
    protected final String getName() {
        return "VideoManager";
    }

    @Override
    protected final String getMessageName(final int msg) {
        String message = "MSG_UNKNOWN";
        switch (msg) {
            case MSG_CHECK_UPDATE:
                message = "MSG_CHECK_UPDATE";
                break;
        }
        return message;
    }

    @Override
    protected final void initHandler() {
        // Built once. getHandler calls this every time, so the thread starts on first use.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("check_update_thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_CHECK_UPDATE:
                            checkVideoUpdate();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    @Override
    protected final void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            looper.quit();
        }
    }

    @Override
    protected final Handler getHandler() {
        initHandler();
        return handler;
    }

    public final void setPlayingId(String id) {
        this.playingId = id;
    }

    public final void requestCheck() {
        scheduleMessage(MSG_CHECK_UPDATE, 0);
    }

    private void notifyUpdate(boolean isChaseDrama) {
        Bundle args = new Bundle();
        args.putBoolean("is_chase_drama", isChaseDrama);
        args.putBoolean("state", true);
        NotificationManager.getInstance().sendNotification("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION",
                        args);
        NotificationDispatcher.sendChaseDramaState(backendService, isChaseDrama);
    }

    private void dispatchUpdateResult(UpdateResult result) {
        // One result sends at most one notification. Chase drama comes before history, and history
        // before zone. A zone update also reports is_chase_drama as true.
        if (result.hasChaseDramaUpdate) {
            LogUtil.i("VideoManager", "has chase drama update !!!!!!!");
            notifyUpdate(true);
        } else if (result.hasHistoryUpdate) {
            LogUtil.i("VideoManager", "has history update !!!!!!!");
            notifyUpdate(false);
        } else if (result.hasZoneUpdate) {
            LogUtil.i("VideoManager", "has zone info update !!!!!!!");
            notifyUpdate(true);
        }
    }

    private void checkVideoUpdate() {
        try {
            // In the background nothing is queried. The early return schedules the next attempt
            // itself, because it skips the reschedule at the end.
            if (!SystemUtil.isAppForeground()) {
                LogUtil.i("VideoManager", "checkVideoUpdate app not in foreground");
                scheduleMessage(MSG_CHECK_UPDATE, checkIntervalMs);
                return;
            }
            List<Bookmark> records = VideoDbOperator.queryRecords();
            // All three collections are cleared so that entries from the previous run cannot carry
            // into this one.
            recordsById.clear();
            pendingIds.clear();
            flaggedRecords.clear();
            for (Bookmark record : records) {
                // Zone records never reach the id query. Only those with zoneFlag 1 are checked
                // through DrameVoApi.
                if (record.isZone()) {
                    if (record.zoneFlag == 1) {
                        flaggedRecords.put(record.getZoneId(), record);
                    }
                    continue;
                }
                // A record with movieFlag 1 or finishFlag 1 is skipped. Only records with neither
                // flag at 1 are queried by id.
                boolean same = record.movieFlag == 1 || record.finishFlag == 1;
                if (!same) {
                    pendingIds.add(record.id);
                    recordsById.put(record.id, record);
                    LogUtil.t("VideoManager", "prepare data. title:" + record.title + "." + " finish:" + record.finishFlag);
                    continue;
                }
                LogUtil.t("VideoManager", "ignore complete or movie. title:" + record.title);
            }
            EpisodeList<VideoInfo> infoCollection = new EpisodeList<>();
            List<VideoInfo> infoList = VideoHttpApi.loadProgramsByIds(pendingIds);
            infoCollection.addAll(infoList);
            // Sync must run first, because it deletes merged ids and re-keys bookmarks in
            // recordsById that the update pass then looks up.
            syncProgramStatus(infoCollection);
            applyProgramUpdates(infoCollection);
            // The callback runs once per emitted id. Each non-empty id whose bookmark is in
            // flaggedRecords gets updateFlag 259, and a successful database write sends a zone
            // notification.
            DrameVoApi.getInstance().fetchProgramsForZones(flaggedRecords.keySet()).subscribe(new Action1<String>() {
                @Override
                public final void call(String id) {
                    if (StringUtil.isNotEmpty(id)) {
                        List<Bookmark> updated = new ArrayList<>();
                        Bookmark local = flaggedRecords.get(id);
                        if (local != null) {
                            local.updateFlag = 259;
                            updated.add(flaggedRecords.get(id));
                        }
                        UpdateResult result = new UpdateResult();
                        result.hasZoneUpdate = true;
                        if (VideoDbOperator.updateRecords(updated)) {
                            dispatchUpdateResult(result);
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public final void call(Throwable throwable) {
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try block, so a failing query or network call still keeps the
        // periodic loop going.
        scheduleMessage(MSG_CHECK_UPDATE, checkIntervalMs);
    }

    private void syncProgramStatus(List<VideoInfo> infoList) {
        LogUtil.i("VideoManager", "checkStatusAndMergedIds, begin >>>>>> ");
        for (VideoInfo videoInfo : infoList) {
            // A server id with no local record skips this block but can still take over a merged
            // record below.
            Bookmark record = recordsById.get(videoInfo.id);
            if (record != null) {
                if (!videoInfo.isOffline()) {
                    if (record.hasStatusFlag() != videoInfo.hasStatusFlag() || !record.programInfo.equals(videoInfo.programInfo)) {
                        LogUtil.i("VideoManager", "program status has changed, program id = " +
                                videoInfo.id + ", update local database!!!");
                        record.statusFlag = videoInfo.hasStatusFlag() ? 1 : 0;
                        record.programInfo = videoInfo.programInfo;
                        VideoDbOperator.addOrUpdateRecord(record, false);
                    }
                } else {
                    VideoDbOperator.deleteRecord(record.id);
                }
            }
            if (videoInfo.mergedIds != null && !videoInfo.mergedIds.isEmpty()) {
                for (String oldId : videoInfo.mergedIds) {
                    Bookmark mergeRecord = recordsById.get(oldId);
                    if (mergeRecord != null) {
                        recordsById.remove(oldId);
                        VideoDbOperator.deleteRecord(mergeRecord.id);
                        // A merged bookmark is re-keyed only when no bookmark exists under the new
                        // id. For example, local record A and server info B with mergedIds [A]
                        // deletes row A and saves the same bookmark as B.
                        if (record == null && !videoInfo.isOffline()) {
                            LogUtil.i("VideoManager", "local record has changed, old id = " + mergeRecord
                                    .id + ", new id = " + videoInfo.id + ", update local database !!!"
                            );
                            mergeRecord.id = videoInfo.id;
                            mergeRecord.programInfo = videoInfo.programInfo;
                            mergeRecord.statusFlag = videoInfo.hasStatusFlag() ? 1 : 0;
                            recordsById.put(mergeRecord.id, mergeRecord);
                            VideoDbOperator.addOrUpdateRecord(mergeRecord, false);
                        }
                    }
                }
            }
        }
    }

    private void applyProgramUpdates(List<VideoInfo> infoList) {
        UpdateResult result = new UpdateResult();
        List<Bookmark> updated = new ArrayList<>();
        for (VideoInfo videoInfo : infoList) {
            Bookmark record = recordsById.get(videoInfo.id);
            // Skips server entries that have no local bookmark or whose updateTime is not newer
            // than the stored programUpdateTime.
            boolean updateTimeChanged = record != null && videoInfo.updateTime > record.programUpdateTime;
            if (!updateTimeChanged || record.shouldSkipUpdate()) {
                continue;
            }
            // The video now playing gets no update flag and adds no notification, but its stored
            // time and info are still refreshed below.
            boolean add = !StringUtil.isEquals(this.playingId, record.id);
            if (add) {
                if (record.isChaseDrama()) {
                    record.updateFlag = 257;
                    result.hasChaseDramaUpdate = true;
                } else {
                    // For example, duration 3000, like_filter_progress 80 and position 2500
                    // passes, since the threshold is 3000 * 80 / 100 = 2400.
                    boolean filterByInterval = record.duration > 0 && record.position >= (record.duration * OnlineParamsLoader
                            .getInt("like_filter_progress") / 100);
                    boolean filterByDuration = record.cumulativePlayTime >= OnlineParamsLoader.getInt(
                            "like_filter_cumulative_player_time");
                    boolean allowInsert = (filterByInterval || filterByDuration) && !record.isFiltered();
                    if (allowInsert) {
                        record.updateFlag = 258;
                        result.hasHistoryUpdate = true;
                    }
                }
            }
            // Every record that reaches here is saved, even when neither flag was set. Its
            // programUpdateTime advances, so the same server update is not counted again next run.
            record.programUpdateTime = videoInfo.updateTime;
            record.updateInfo = videoInfo.updateInfo;
            record.programInfo = videoInfo.programInfo;
            updated.add(record);
        }
        if (!updated.isEmpty()) {
            // Notifications are sent only after the batch write succeeds.
            if (VideoDbOperator.updateRecords(updated)) {
                dispatchUpdateResult(result);
            }
        }
    }

    /**
     * Holds the flags collected during a pass. dispatchUpdateResult reads them in a fixed
     * priority.
     */
    final class UpdateResult {
        public boolean hasChaseDramaUpdate;
        public boolean hasHistoryUpdate;
        public boolean hasZoneUpdate;
    }

}
