/*
 * Checks the stored bookmarks against the server on a repeating schedule. Message 1 on
 * check_update_thread runs checkVideoUpdate, which posts message 1 again after checkIntervalMs.
 * Each pass reloads the records and sorts them into followed programmes (idList, bookmarkMap) and
 * kind-1 zone bookmarks (favoriteBookmarks). It fetches those programmes, applies deletions,
 * merges and status changes, then records new episodes and sends a notification. Zone info is
 * fetched asynchronously, and UpdateRecordsCallback applies it using favoriteBookmarks.
 */
package com.alvilin.backend.manager;

import app.account.VideoApi;
import app.brand.zone.DrameVoApi;
import shared.util.text.helper.LogHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.BaseManager;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.notification.NotificationDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoManager extends BaseManager {

    /**
     * Passed to NotificationDispatcher along with each chase-drama notice.
     */
    private BackendService service;
    /**
     * Rebuilt each pass: unfinished non-zone bookmarks keyed by key. idList holds the same keys in
     * query order and is what gets sent to fetchProgramsByIds.
     */
    private HashMap<String, Bookmark> bookmarkMap = new HashMap<>();
    private List<String> idList = new ArrayList<>();

    // history-zone bookmarks of kind 1, keyed by id
    final Map<String, Bookmark> favoriteBookmarks = new HashMap<>();

    // Initialized to 2 hours, the field will be changed when configuration loading is completed.
    private int checkIntervalMs = 7200 * 1000;
    /**
     * The bookmark with this key still gets new episode data, but no videoType mark and no
     * notification flag.
     */
    private String currentProgramId;
    private Handler handler;

    public VideoManager(BackendService service) {
        super();
        this.service = service;
        // Only these devices start checking on their own, after 6000; elsewhere checks start when
        // scheduleCheck is called. That first delay does not depend on the loaded interval.
        if(DeviceCompatibilitySetting.isWeboxDevice()) {
            scheduleCheck(6000);
        }
        loadConfig();
    }

    final void checkVideoUpdate() {

        try {
            // A check skipped in the background still reschedules. It returns early so that only
            // one follow-up is posted.
            if (!SystemUtil.isAppForeground()) {
                LogUtil.i("VideoManager", "checkVideoUpdate app not in foreground");
                sendMessageDelayed(1, checkIntervalMs);
                return;
            }

            List<Bookmark> records = VideoDbOperator.queryRecords();
            // The maps must be rebuilt first. checkProgramStatus then re-keys merged records in
            // bookmarkMap before updateChangedBookmarks looks videos up by id.
            prepareBookmarks(records);

            ItemList<Video> videos = new ItemList<>();
            videos.addAll(VideoApi.fetchProgramsByIds(idList));

            checkProgramStatus(videos);
            updateChangedBookmarks(videos);

            // The subscription returns at once. UpdateRecordsCallback later reads
            // favoriteBookmarks, which the next pass clears and refills.
            DrameVoApi.getInstance().getZoneInfos(favoriteBookmarks.keySet())
                    .subscribe(new UpdateRecordsCallback(this), new ErrorCallback(this));

        } catch (Exception e) {
            // Failures are printed, and the line after still reschedules, so one failed pass does
            // not stop the loop.
            e.printStackTrace();
        }

        sendMessageDelayed(1, checkIntervalMs);
    }

    private void loadConfig() {
        String config = OnlineParamsLoader.getString("check_video_update_config");
        LogUtil.t("VideoManager", "check config: " + config);
        try {
            if (StringUtil.isNotEmpty(config)) {
                JSONObject jsonObject = new JSONObject(config);
                // optInt gives 0 for a missing key, so only a positive value replaces the
                // interval. It is used unchanged as a delay: 600000 means checks every 600000.
                int interval = jsonObject.optInt("check_chase_drama_interval");
                if( interval > 0 ) {
                    checkIntervalMs = interval;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each message 1 handled posts another, so every call adds a chain that repeats every
     * checkIntervalMs.
     */
    public void scheduleCheck(int delay) {
        sendMessageDelayed(1, delay);
    }

    @Override
    protected void releaseLooper() {
        // The handler is created lazily, so it may not exist yet. Quitting its looper ends the
        // check thread after pending checks are dropped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }
    }

    @Override
    protected Handler getHandler() {
        // Whichever of getHandler and initHandler runs first creates the thread; the other keeps
        // that handler.
        if (handler == null) {
            HandlerThread ht = LogHelper.createHandlerThread("check_update_thread");
            handler = new CheckUpdateHandler(this, ht.getLooper());
        }
        return handler;
    }

    private void prepareBookmarks(List<Bookmark> bookmarks) {
        // All three collections are cleared, so nothing from an earlier pass remains.
        bookmarkMap.clear();
        idList.clear();
        favoriteBookmarks.clear();
        for (Bookmark bookmark : bookmarks) {
            // Zone bookmarks never join idList. Only those with kind 1 are kept, keyed by getId(),
            // and other zone kinds are skipped.
            if (bookmark.isHistoryZone()) {
                if (bookmark.kind == 1) {
                    favoriteBookmarks.put(bookmark.getId(), bookmark);
                }
            } else if (!bookmark.isFinishedOrCompleted()) {
                // A duplicate key appears twice in idList, while bookmarkMap keeps the later
                // bookmark.
                idList.add(bookmark.key);
                bookmarkMap.put(bookmark.key, bookmark);
                LogUtil.t("VideoManager", "prepare data. title:" + bookmark.image + ". finish:" + bookmark.completed);
            } else {
                LogUtil.t("VideoManager", LogHelper.createLogBuilder("ignore complete or movie. title:").append(bookmark.image).toString());
            }
        }
    }

    @Override
    protected void initHandler() {
        if (handler == null) {
            HandlerThread ht = LogHelper.createHandlerThread("check_update_thread");
            handler = new CheckUpdateHandler(this, ht.getLooper());
        }
    }

    /**
     * Re-reads the online config only when asked. A new interval applies from the next reschedule.
     */
    public void reloadConfigIfNeeded(boolean reload) {
        if (reload) {
            loadConfig();
        }
    }

    public void setCurrentProgramId(String currentProgramId) {
        this.currentProgramId = currentProgramId;
    }

    void notifyUpdates(UpdateFlags updateFlags) {
        // Sends at most one notice, by priority: chase drama, then history, then zone info. Chase
        // drama and zone info both send isChaseDrama true.
        if (updateFlags.chaseDramaUpdated) {
            LogUtil.i("VideoManager", "has chase drama update !!!!!!!");
            sendChaseDramaNotification(true);
        } else if (updateFlags.historyUpdated) {
            LogUtil.i("VideoManager", "has history update !!!!!!!");
            sendChaseDramaNotification(false);
        } else if (updateFlags.zoneInfoUpdated) {
            LogUtil.i("VideoManager", "has zone info update !!!!!!!");
            sendChaseDramaNotification(true);
        }
    }

    private void sendChaseDramaNotification(boolean isChaseDrama) {
        Bundle data = new Bundle();
        data.putBoolean("is_chase_drama", isChaseDrama);
        data.putBoolean("state", true);
        // Extras: is_chase_drama gives the kind, and state is always true.
        NotificationManager.getInstance().sendNotification("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", data);

        NotificationDispatcher.sendChaseDramaState(service, isChaseDrama);
    }

    private void updateChangedBookmarks(List<Video> videos) {
        List<Bookmark> updateBookmarks = new ArrayList<>();
        boolean chaseDramaUpdated = false;
        boolean historyUpdated = false;
        for (Video video : videos) {
            Bookmark bookmark = bookmarkMap.get(video.id);
            if (bookmark != null) {
                // commentCount holds the last known episode count; only a higher curEpisode counts
                // as an update. Example: stored 10, server 12, favorite, not current: videoType
                // 257, commentCount 12, and the chase flag is set.
                if (video.curEpisode > bookmark.commentCount) {
                    // Finished bookmarks are skipped even when they have new episodes.
                    if (bookmark.isFinished()) {
                        continue;
                    }
                    if (!StringUtil.isEquals(currentProgramId, bookmark.key)) {
                        if (bookmark.isFavorite()) {
                            bookmark.videoType = 257;
                            chaseDramaUpdated = true;
                        } else if (bookmark.isLikeFiltered()) {
                            bookmark.videoType = 258;
                            historyUpdated = true;
                        }
                    }
                    // Episode count, infoText (as poster) and vipTypes are copied whether or not a
                    // mark was set.
                    bookmark.commentCount = video.curEpisode;
                    bookmark.poster = video.infoText;
                    bookmark.tagIds = video.vipTypes;
                    updateBookmarks.add(bookmark);
                }
            }
        }
        if (!updateBookmarks.isEmpty()) {
            // updateRecords gives each non-movie bookmark a new, later stamp before writing. A
            // notice follows only if a flag was set, and chase drama wins over history.
            if (VideoDbOperator.updateRecords(updateBookmarks)) {
                if (chaseDramaUpdated) {
                    LogUtil.i("VideoManager", "has chase drama update !!!!!!!");
                    sendChaseDramaNotification(true);
                } else if (historyUpdated) {
                    LogUtil.i("VideoManager", "has history update !!!!!!!");
                    sendChaseDramaNotification(false);
                }
            }
        }
    }

    private void checkProgramStatus(List<Video> videos) {
        LogUtil.i("VideoManager", "checkStatusAndMergedIds, begin >>>>>> ");
        for (Video video : videos) {
            Bookmark bookmark = bookmarkMap.get(video.id);
            if (bookmark != null) {
                // A status of -1 deletes the local record. Otherwise a change in season
                // availability or tagIds updates enabled and tagIds and writes with a new stamp.
                boolean deleted = video.status == -1;
                if (deleted) {
                    VideoDbOperator.deleteRecord(bookmark.key);
                } else if (bookmark.isEnabled() != video.hasSeason() || !bookmark.tagIds.equals(video.vipTypes)) {
                    // status changed.
                    LogUtil.i("VideoManager", LogHelper.createLogBuilder("program status has changed, program id = ").append(video.id).append(", update local database!!!").toString());
                    bookmark.enabled = video.hasSeason() ? 1 : 0;
                    bookmark.tagIds = video.vipTypes;
                    VideoDbOperator.addOrUpdateRecord(bookmark, false, true);
                }
            }

            // Merged ids are checked even when the video's own id has no local bookmark.
            if (video.mergedIds == null || video.mergedIds.isEmpty()) {
                continue;
            }
            // Every old id found locally is removed from bookmarkMap and deleted from the
            // database. The record moves to the new id only when no bookmark exists under that id
            // and the video is not deleted. Example: the server returns B with mergedIds [A], and
            // only A is local: A's row is deleted and the record is rewritten under key B.
            for (String oldId : video.mergedIds) {
                Bookmark record = bookmarkMap.get(oldId);
                if (record == null) {
                    continue;
                }
                bookmarkMap.remove(oldId);
                VideoDbOperator.deleteRecord(record.key);
                if (bookmark == null) {
                    boolean deleted = video.status == -1;
                    if (!deleted) {
                        LogUtil.i("VideoManager", LogHelper.createLogBuilder("local record has changed, old id = ").append(record.key).append(", new id = ").append(video.id)
                                .append(", update local database !!!").toString());
                        record.key = video.id;
                        record.tagIds = video.vipTypes;
                        record.enabled = video.hasSeason() ? 1 : 0;
                        bookmarkMap.put(record.key, record);
                        VideoDbOperator.addOrUpdateRecord(record, false, true);
                    }
                }
            }
        }
    }

    @Override
    protected final String getMessageName(int i) {
        switch (i) {
            case 1:
                return "MSG_CHECK_UPDATE";
            default:
                return "MSG_UNKNOWN";
        }
    }

    /**
     * A non-static inner class, so it is created with manager.new, as UpdateRecordsCallback does.
     * notifyUpdates reads the three booleans.
     */
    public class UpdateFlags {
        /** The update type of each bookmark of the update, index for index (1 chase drama, 5 guess-like). */
        public List<Integer> actionTypes;
        public boolean chaseDramaUpdated;
        public boolean historyUpdated;
        public boolean zoneInfoUpdated;
    }

    @Override
    protected String getTag() {
        return "VideoManager";
    }
}
