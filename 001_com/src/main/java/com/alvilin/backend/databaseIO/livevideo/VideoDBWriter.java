/*
 * Queues every write to the video record table as an event on the default EventBus, and a single
 * DBWriter subscriber performs the writes, so the public static methods return at once while the
 * database work runs on an EventBus background thread. A Message carries an event code, an
 * optional payload and a sync flag; onDBMessage switches on the code, casts the payload and calls
 * the matching private writer. Deleting a row by key, and adding or updating one with sync set,
 * also queue an action with SyncManager. addOrUpdateRecord reads the current row through
 * VideoDBReader to choose between an update and an insert.
 */
package com.alvilin.backend.databaseIO.livevideo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.livevideo.sync.SyncManager;
import com.alvilin.providers.VideoProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class VideoDBWriter {
    private static final String TAG = "VideoDBWriter";

    // all database writes are handled by the subscriber on a background thread
    static {
        // Runs once, when the class is first initialized, so exactly one DBWriter is registered; a
        // second registered instance would run every event twice.
        DBWriter writer = new DBWriter();
        EventBus.getDefault().register(writer);
    }

    /**
     * Posts an add-or-update with sync turned on.
     */
    public static void addOrUpdateRecord(Bookmark bookmark) {
        addOrUpdateRecord(bookmark, true);
    }

    /**
     * sync travels in Message.extra, and only the add-or-update event reads that flag.
     */
    public static void addOrUpdateRecord(Bookmark bookmark, boolean sync) {
        EventBus.getDefault().post(new Message(DBWriter.EVENT_ADD_OR_UPDATE_RECORD, bookmark, sync));
    }

    /**
     * The key is posted unchecked; the empty-key check and the SyncManager remove action happen
     * later, on the subscriber thread.
     */
    public static void deleteRecord(String key) {
        EventBus.getDefault().post(new Message(DBWriter.EVENT_DELETE_RECORD, key));
    }

    public static void deleteFavoriteRecord(Bookmark bookmark) {
        EventBus.getDefault().post(new Message(DBWriter.EVENT_DELETE_FAV_RECORD, bookmark));
    }

    public static void deleteAllFavoriteRecords() {
        EventBus.getDefault().post(new Message(DBWriter.EVENT_DELETE_ALL_FAV_RECORD));
    }

    public static void deleteAllHistoryRecords() {
        EventBus.getDefault().post(new Message(DBWriter.EVENT_DELETE_ALL_HISTORY));
    }

    public static void deleteAllChaseDramaRecords() {
        EventBus.getDefault().post(new Message(DBWriter.EVENT_DELETE_ALL_CHASED_RAMA));
    }

    /**
     * mode is boxed to an Integer here, and onDBMessage casts it back.
     */
    public static void updateDecodeMode(int mode) {
        EventBus.getDefault().post(new Message(DBWriter.EVENT_UPDATE_DECODER, mode));
    }

    /**
     * Single subscriber that performs every write. Each event code must match the cast applied to
     * Message.content in onDBMessage. Public, since EventBus calls onDBMessage by reflection from
     * its own package.
     */
    public static class DBWriter {
        /**
         * Event codes. onDBMessage dispatches on the value alone, so every code must be distinct.
         */
        static final int EVENT_DELETE_RECORD = 1;
        static final int EVENT_DELETE_FAV_RECORD = 2;
        static final int EVENT_DELETE_ALL_FAV_RECORD = 3;
        static final int EVENT_DELETE_ALL_CHASED_RAMA = 4;
        static final int EVENT_DELETE_ALL_HISTORY = 5;
        static final int EVENT_CHANGE_UPDATE_FLAG = 6;
        static final int EVENT_UPDATE_DECODER = 7;
        static final int EVENT_ADD_OR_UPDATE_RECORD = 8;

        private ContentResolver getContentResolver() {
            return ApplicationInfo.getContext().getContentResolver();
        }

        /**
         * Private, so only the enclosing VideoDBWriter creates the registered instance.
         */
        private DBWriter() {
        }

        /**
         * Updates the row with the given id. Returns true only when at least one row changed, so a
         * missing row and a thrown error both give false.
         */
        private boolean updateRecord(String key, ContentValues values) {
            boolean bRet = false;
            try {
                int row = getContentResolver().update(VideoProvider.CONTENT_RECORD, values, "id = ?", new String[]{key});
                if (row > 0) {
                    bRet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bRet;
        }

        /**
         * Queues the remove action with SyncManager before the local delete, and the action stays
         * queued even when the delete removes nothing or throws. Returns the number of deleted
         * rows, or 0 for an empty key.
         */
        private int deleteRecord(String key) {
            if (StringUtil.isEmpty(key)) {
                return 0;
            }
            SyncManager.getInstance().addRemoveAction(key);
            try {
                return getContentResolver().delete(VideoProvider.CONTENT_RECORD, "id = ?", new String[]{key});
            } catch (Throwable e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Clears the history list without losing favorites. Liked rows still in history are kept
         * but set to cleared_history 1 and last_position -1, which drops them from
         * getHistoryCount, and every row with like_state 0 is deleted. Returns the two counts
         * added together: 2 rows marked plus 5 deleted gives 7.
         */
        private int deleteAllHistoryRecords() {
            int nRow = 0;
            ContentValues values = new ContentValues();
            values.put("cleared_history", 1);
            values.put("last_position", -1);
            try {
                String whereClause = "last_position != ? and like_state = ? and cleared_history=?";
                nRow += getContentResolver().update(VideoProvider.CONTENT_RECORD, values, whereClause,
                        new String[]{"-1", String.valueOf(1), String.valueOf(0)});
                nRow += getContentResolver().delete(VideoProvider.CONTENT_RECORD, "like_state = ?", new String[]{String.valueOf(0)});
                Log.d(TAG, "deleteAllHistoryRecords: row : " + nRow);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return nRow;
        }

        /**
         * Clears favorited non-movie rows in three ordered steps. First, rows still in history
         * (position not -1, not cleared) only lose like_state, so they stay as history. Then liked
         * rows with no position, and liked rows whose history was already cleared, are deleted.
         * The first step sets like_state to 0, so the two deletes, which require like_state 1,
         * cannot remove the rows it kept. Returns the sum of all three counts.
         */
        private int deleteAllChaseDramaRecords() {
            int nRow = 0;
            ContentValues values = new ContentValues();
            values.put("like_state", 0);
            try {
                String whereClause = "last_position !=? and is_movie !=? and like_state = ? and cleared_history=?";
                nRow = getContentResolver().update(VideoProvider.CONTENT_RECORD, values, whereClause,
                        new String[]{"-1", String.valueOf(1), String.valueOf(1), String.valueOf(0)}) + 0;
                nRow += getContentResolver().delete(VideoProvider.CONTENT_RECORD, "last_position = ? and is_movie !=? and like_state = ?",
                        new String[]{"-1", String.valueOf(1), String.valueOf(1)});
                nRow += getContentResolver().delete(VideoProvider.CONTENT_RECORD, "last_position != ? and is_movie !=? and like_state = ? and cleared_history=?",
                        new String[]{"-1", String.valueOf(1), String.valueOf(1), String.valueOf(1)});
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return nRow;
        }

        /**
         * Runs the same three steps as deleteAllChaseDramaRecords, limited to rows with is_movie
         * 1.
         */
        private int deleteAllFavoriteRecords() {
            int nRow = 0;
            ContentValues values = new ContentValues();
            values.put("like_state", 0);
            try {
                String whereClause = "last_position !=? and like_state =? and cleared_history=? and is_movie =?";
                nRow = getContentResolver().update(VideoProvider.CONTENT_RECORD, values, whereClause,
                        new String[]{"-1", String.valueOf(1), String.valueOf(0), String.valueOf(1)}) + 0;
                nRow += getContentResolver().delete(VideoProvider.CONTENT_RECORD,
                        "last_position = ? and is_movie =? and like_state = ?",
                        new String[]{"-1", String.valueOf(1), String.valueOf(1)});
                nRow += getContentResolver().delete(VideoProvider.CONTENT_RECORD,
                        "last_position != ? and is_movie =? and like_state = ? and cleared_history=?",
                        new String[]{"-1", String.valueOf(1), String.valueOf(1), String.valueOf(1)});
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return nRow;
        }

        /**
         * A null bookmark counts as success. A bookmark with no playback position (progress -1),
         * or one for which isVip() is true, is deleted and a sync remove is queued. Any other
         * bookmark keeps its row as history, with favorite set to 0 and update flag set to 256,
         * and is rewritten with sync on. The Bookmark passed in is changed in place.
         */
        private boolean deleteFavoriteRecord(Bookmark bookmark) {
            if (null == bookmark) {
                return true;
            }
            boolean bRet;
            if (bookmark.progress == -1L || bookmark.isVip()) {
                bRet = deleteRecord(bookmark.key) != 0;
            } else {
                bookmark.favorite = 0;
                bookmark.videoType = 256;
                bRet = addOrUpdateRecord(bookmark, true);
            }
            return bRet;
        }

        /**
         * Sets decoder on every row, because no where clause is given. Returns true whenever the
         * update does not throw, even when the table is empty.
         */
        private boolean updateDecodeMode(int mode) {
            try {
                ContentValues values = new ContentValues();
                values.put("decoder", mode);
                getContentResolver().update(VideoProvider.CONTENT_RECORD, values, null, null);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Builds the full column set for an insert, using the same pairing as
         * VideoDBReader.buildRecord. It also sets four columns the reader never reads
         * (cluster_flag, expand, first_pv_time and first_click_time) to an empty string or 0.
         */
        private ContentValues bookmark2ContentValues(Bookmark bookmark) {
            ContentValues values = new ContentValues();
            values.put("id", bookmark.key);
            values.put("category", bookmark.typeCode);
            values.put("last_position", bookmark.progress);
            values.put("duration", bookmark.duration);
            values.put("episode_index", bookmark.rank);
            values.put("update_time", bookmark.lastPlayTime);
            values.put("ratio", bookmark.sourceType);
            values.put("site", bookmark.sourceUrl);
            values.put("decoder", bookmark.episode);
            values.put("infotext", bookmark.poster);
            values.put("title", bookmark.image);
            values.put("definition", bookmark.episodeIndex);
            values.put("like_state", bookmark.favorite);
            values.put("episode_title", bookmark.subtitle);
            values.put("episode_num", bookmark.playCount);
            values.put("episode_max_num", bookmark.commentCount);
            values.put("total_play_time", bookmark.playTime);
            values.put("cleared_history", bookmark.vip);
            values.put("status", bookmark.enabled);
            values.put("cid", bookmark.description);
            values.put("is_movie", bookmark.finished);
            values.put("display_type", bookmark.playMode);
            values.put("vip_type", Bookmark.joinIds(bookmark.tagIds));
            values.put("score", bookmark.score);
            values.put("update_flag", bookmark.videoType);
            values.put("poster", bookmark.name);
            values.put("seriy_movie", bookmark.flag);
            values.put("pos_weight", bookmark.lastUpdate);
            values.put("tag_text", bookmark.uuid);
            values.put("tag_type", bookmark.extraInfo);
            values.put("played_episodes", Bookmark.joinIds(bookmark.selectedIds));
            values.put("play_finish", bookmark.liked);
            values.put("subscribe_flag", bookmark.kind);
            values.put("episodes_finish", bookmark.completed);
            values.put("cluster_flag", "");
            values.put("expand", "");
            values.put("first_pv_time", 0);
            values.put("first_click_time", 0);
            return values;
        }

        /**
         * Inserts a new row, and a null bookmark counts as success. The URI the provider returns
         * must end in a numeric row ID other than -1. A null URI gives false, and a non-numeric
         * last segment throws NumberFormatException, which is caught and also gives false.
         */
        private boolean insertRecord(Bookmark bookmark) {
            if (null == bookmark) {
                return true;
            }
            boolean bRet = false;
            ContentValues values = bookmark2ContentValues(bookmark);
            try {
                Uri uri = getContentResolver().insert(VideoProvider.CONTENT_RECORD, values);
                Log.d(TAG, "insertRecord: result : " + uri);
                if (uri != null) {
                    if (Long.valueOf(uri.getLastPathSegment()) != -1L) {
                        bRet = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bRet;
        }

        /**
         * A null bookmark counts as success. When sync is set and the bookmark is not in the
         * history zone, an update action is queued before the write. If a row with the same key
         * exists, it is updated column by column, leaving id, category and the four insert-only
         * columns as they are; otherwise a full row is inserted.
         */
        private boolean addOrUpdateRecord(Bookmark bookmark, boolean sync) {
            if (null == bookmark) {
                return true;
            }
            if (sync && !bookmark.isHistoryZone()) {
                SyncManager.getInstance().addUpdateAction(bookmark.key);
            }
            // Reads through VideoDBReader on this subscriber thread. The result decides between
            // update and insert and supplies the stored pos_weight: a stored 500 with a new 300
            // keeps 500, while a new 800 replaces it.
            Bookmark oldBookmark = VideoDBReader.queryRecord(bookmark.key);
            if (null != oldBookmark) {
                ContentValues values = new ContentValues();
                values.put("last_position", bookmark.progress);
                values.put("duration", bookmark.duration);
                values.put("episode_index", bookmark.rank);
                values.put("update_time", bookmark.lastPlayTime);
                values.put("ratio", bookmark.sourceType);
                values.put("site", bookmark.sourceUrl);
                values.put("decoder", bookmark.episode);
                values.put("infotext", bookmark.poster);
                values.put("title", bookmark.image);
                values.put("definition", bookmark.episodeIndex);
                values.put("like_state", bookmark.favorite);
                values.put("episode_title", bookmark.subtitle);
                values.put("episode_num", bookmark.playCount);
                values.put("episode_max_num", bookmark.commentCount);
                values.put("total_play_time", bookmark.playTime);
                values.put("cleared_history", bookmark.vip);
                values.put("status", bookmark.enabled);
                values.put("cid", bookmark.description);
                values.put("is_movie", bookmark.finished);
                values.put("display_type", bookmark.playMode);
                values.put("vip_type", Bookmark.joinIds(bookmark.tagIds));
                values.put("score", bookmark.score);
                values.put("update_flag", bookmark.videoType);
                values.put("poster", bookmark.name);
                values.put("seriy_movie", bookmark.flag);
                // keep the larger of the stored and the new weight
                values.put("pos_weight", bookmark.lastUpdate > oldBookmark.lastUpdate
                        ? bookmark.lastUpdate
                        : oldBookmark.lastUpdate);
                values.put("tag_text", bookmark.uuid);
                values.put("tag_type", bookmark.extraInfo);
                values.put("played_episodes", Bookmark.joinIds(bookmark.selectedIds));
                values.put("play_finish", bookmark.liked);
                values.put("subscribe_flag", bookmark.kind);
                values.put("episodes_finish", bookmark.completed);
                return updateRecord(bookmark.key, values);
            } else {
                return insertRecord(bookmark);
            }
        }

        /**
         * Sets update_flag to 256 on the row with the given id, the same value
         * deleteFavoriteRecord assigns. Returns false for an empty key, for no matching row and
         * for a thrown error. No SyncManager action is queued.
         */
        private boolean changeUpdateFlagToNormal(String key) {
            if (StringUtil.isEmpty(key)) {
                return false;
            }
            int row = 0;
            try {
                ContentValues values = new ContentValues();
                values.put("update_flag", 256);
                row = getContentResolver().update(VideoProvider.CONTENT_RECORD, values, "id = ?", new String[]{key});
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return row > 0;
        }

        /**
         * Receives every posted Message. Each case casts content to the type its poster supplies,
         * and the writers' return values are discarded. An unknown code matches no case and does
         * nothing, and a failed cast or any other exception is caught and printed here instead of
         * reaching EventBus.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onDBMessage(Message message) {
            try {
                switch (message.event) {
                    case EVENT_ADD_OR_UPDATE_RECORD:
                        // extra matters only for this event; the other Message constructors set it
                        // to false.
                        addOrUpdateRecord((Bookmark) message.content, message.extra);
                        break;
                    case EVENT_CHANGE_UPDATE_FLAG:
                        changeUpdateFlagToNormal((String) message.content);
                        break;
                    case EVENT_DELETE_ALL_CHASED_RAMA:
                        deleteAllChaseDramaRecords();
                        break;
                    case EVENT_DELETE_ALL_FAV_RECORD:
                        deleteAllFavoriteRecords();
                        break;
                    case EVENT_DELETE_ALL_HISTORY:
                        deleteAllHistoryRecords();
                        break;
                    case EVENT_DELETE_FAV_RECORD:
                        deleteFavoriteRecord((Bookmark) message.content);
                        break;
                    case EVENT_DELETE_RECORD:
                        deleteRecord((String) message.content);
                        break;
                    case EVENT_UPDATE_DECODER:
                        // Unboxes the Integer that updateDecodeMode posted.
                        updateDecodeMode((Integer) message.content);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Event envelope: event selects the case in onDBMessage, content is the payload (a Bookmark, a
     * String key, an Integer or null), and extra is the sync flag used by add-or-update.
     */
    private static class Message {
        Object content;
        int event;
        boolean extra;

        Message(int event, Object content, boolean extra) {
            this.content = content;
            this.event = event;
            this.extra = extra;
        }

        Message(int event, Object content) {
            this.content = content;
            this.event = event;
            this.extra = false;
        }

        /**
         * Used by the bulk deletes, which need no payload.
         */
        Message(int event) {
            this.content = null;
            this.event = event;
            this.extra = false;
        }
    }

    /**
     * Posts the key; the change to flag 256 runs later on the subscriber thread.
     */
    public static void changeUpdateFlagToNormal(String key) {
        EventBus.getDefault().post(new Message(DBWriter.EVENT_CHANGE_UPDATE_FLAG, key));
    }
}
