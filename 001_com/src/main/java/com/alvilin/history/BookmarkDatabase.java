/*
 * Stores video bookmark records in the record_v2 table of a SQLite database obtained from
 * RecordDatabase, behind one process-wide instance. Each Bookmark field is written to and read
 * from a fixed column, and the column names differ from the field names: for example, playTime is
 * stored in last_position and finished in like_state. The update statement in saveBookmark and
 * cursorToBookmark must keep the same field-to-column mapping in both directions. Write paths
 * serialize on a shared static lock, while most read paths do not take it. Almost every database
 * call catches all throwables and then calls checkDatabase, which rebuilds the database if its
 * file has disappeared.
 */
package com.alvilin.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BookmarkDatabase {

    /**
     * Monitor held by write operations. Java monitors are reentrant, so saveBookmarks can call
     * saveBookmark and saveBookmark can call insertBookmark while already holding it.
     */
    private static final Object lock = new Object();

    /**
     * The single instance, created lazily by getInstance and never replaced.
     */
    private static BookmarkDatabase instance = null;

    private SQLiteDatabase database;
    private Context context;

    /**
     * Set only when recreateDatabase returns an open handle. It stays set until a caller clears it
     * with resetRecreatedFlag.
     */
    private boolean recreated = false;

    /**
     * Tries to open the database twice. If both attempts fail, it deletes the database file and
     * opens it again. The database field can still be null afterwards, and later calls then fail
     * inside their catch blocks.
     */
    private BookmarkDatabase(Context context) {
        this.context = context;
        database = openDatabase();
        if (database == null) {
            database = openDatabase();
            if (database == null) {
                database = recreateDatabase();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls build one instance. The application context is
     * stored, so the singleton does not keep a shorter-lived context alive. Later calls ignore
     * their context argument.
     */
    public static synchronized BookmarkDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null instead of throwing when RecordDatabase has no instance or getWritableDatabase
     * fails; the throwable is only printed.
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase d = null;
        RecordDatabase r = RecordDatabase.getInstance(context);
        if (r != null) {
            try {
                d = r.getWritableDatabase();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    /**
     * Deletes the alvilin_video.db file and closes the RecordDatabase instance before reopening,
     * so the new handle refers to a newly created file. Any stored bookmarks are lost. The flag is
     * raised only when the reopen succeeds, so callers can detect this through isRecreated.
     */
    private SQLiteDatabase recreateDatabase() {
        File f = context.getDatabasePath("alvilin_video.db");
        FileUtil.deleteFile(f);
        RecordDatabase.closeInstance();
        SQLiteDatabase d = openDatabase();
        if (d != null) {
            recreated = true;
        }
        return d;
    }

    /**
     * Recreates the database when its file no longer exists.
     */
    private synchronized void checkDatabase() {
        try {
            File f = context.getDatabasePath("alvilin_video.db");
            if (f == null || !f.exists()) {
                if (database != null) {
                    database.close();
                }
                database = recreateDatabase();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a caller acknowledge a rebuild after reacting to isRecreated.
     */
    public void resetRecreatedFlag() {
        this.recreated = false;
    }

    public boolean isRecreated() {
        return recreated;
    }

    /**
     * Closes the handle but keeps the singleton and its field, so the same instance is returned by
     * later getInstance calls.
     */
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Insert a {@link Bookmark}.
     */
    private boolean insertBookmark(Bookmark bm) {
        boolean result = false;
        synchronized (lock) {
            try {
                database.execSQL(
                        "INSERT INTO record_v2 VALUES(" +
                                "?," + // id
                                "?," + // pageUrl
                                "?," + // iconUrl
                                "?," + // sourceType
                                "?," + // title
                                "?," + // posterUrl
                                "?," + // score
                                "?," + // progress
                                "?," + // playTime
                                "?," + // updateTime
                                "?," + // sourceIndex
                                "?," + // episodeName
                                "?," + // totalEpisodes
                                "?," + // currentEpisode
                                "?," + // finished
                                "?," + // episodeUrl
                                "?," + // episodeIndex
                                "?," + // sortIndex
                                "?," + // lastModified
                                "?," + // favorite
                                "?," + // autoPlay
                                "?," + // duration
                                "?," + // pinned
                                "?," + // displayMode
                                "?," + // joinIndexes(historyIndexes)
                                "?," + // screenFlags
                                "?," + // locked
                                "?," + // recordTime
                                "?," + // ""
                                "?," + // ""
                                "?," + // 0
                                "?," + // 0
                                "?," + // channelId
                                "?," + // channelName
                                "?," + // joinIndexes(episodeHistory)
                                "?," + // syncState
                                "?," + // state
                                "?" + // extraFlags
                                ")",
                        new Object[] {
                                bm.id, bm.pageUrl, bm.iconUrl, bm.sourceType, bm.title, bm.posterUrl, bm.score,
                                bm.progress, bm.playTime, bm.updateTime, bm.sourceIndex, bm.episodeName, bm.totalEpisodes,
                                bm.currentEpisode, bm.finished, bm.episodeUrl, bm.episodeIndex, bm.sortIndex, bm.lastModified,
                                bm.favorite, bm.autoPlay, bm.duration, bm.pinned, bm.displayMode, Bookmark.joinIndexes(bm
                                        .historyIndexes), bm.screenFlags, bm.locked, bm.recordTime, "", "", 0, 0, bm.channelId,
                                bm.channelName, Bookmark.joinIndexes(bm.episodeHistory), bm.syncState, bm.state, bm
                                .extraFlags});
                result = true;
            } catch (Throwable e) {
                e.printStackTrace();
                checkDatabase();
            }
        }
        return result;
    }

    /**
     * Delete a {@link Bookmark}.
     */
    public int deleteBookmark(String id) {
        int rowsDeleted = 0;
        if (StringUtil.isEmpty(id)) {
            return -1;
        }
        synchronized (lock) {
            try {
                rowsDeleted = database.delete("record_v2", "id = ?", new String[] {id});
            } catch (Throwable e) {
                e.printStackTrace();
                checkDatabase();
            }
        }
        return rowsDeleted;
    }

    /**
     * Either soft-removes or physically deletes a record. A record whose playTime is not -1 and
     * which is not a favorite is kept: finished (like_state) is set to 0 and displayMode
     * (update_flag) to 256, then the record is written back through saveBookmark. Any other
     * record, such as one with playTime -1, is deleted. Returns false when the id is empty or no
     * row matches.
     */
    public boolean removeBookmark(String id) {
        boolean deleted = false;
        if (StringUtil.isEmpty(id)) {
            return deleted;
        }
        Bookmark bookmark = null;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM record_v2 where id = ?",
                    new String[] {id});
            if (cursor != null && cursor.moveToFirst()) {
                bookmark = cursorToBookmark(cursor);
                cursor.close();
            }
            if (bookmark != null) {
                // Example: a record with playTime 1200 that is not a favorite is updated in place,
                // while the same record with playTime -1 is deleted.
                if (bookmark.playTime != -1L && !bookmark.isFavorite()) {
                    bookmark.finished = 0;
                    bookmark.displayMode = 256;
                    deleted = saveBookmark(bookmark);
                } else {
                    deleted = deleteBookmark(id) != 0;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            checkDatabase();
        }
        return deleted;
    }

    /**
     * Remove records from DB.
     */
    public int removeMovieRecords() {
        int rowsDeleted = 0;
        ContentValues updateRecord = new ContentValues();
        updateRecord.put("like_state", 0);
        synchronized (lock) {
            try {
                // This update and the two deletes below have disjoint filters, so no row is
                // counted twice. Example: one row with position 300 and cleared_history 0, plus
                // one row with position -1, gives 1 + 1 = 2.
                rowsDeleted += database.update("record_v2", updateRecord,
                        "last_position !=? and like_state =? and cleared_history=? and is_movie =?",
                        new String[] {"-1", "1", "0", "1"});
                rowsDeleted += database.delete("record_v2", "last_position = ? and is_movie =? and like_state = ?",
                        new String[] {"-1", "1", "1"});
                rowsDeleted += database.delete("record_v2",
                        "last_position != ? and is_movie =? and like_state = ? and cleared_history=?",
                        new String[] {"-1", "1", "1", "1"});
            } catch (Throwable e) {
                e.printStackTrace();
                checkDatabase();
            }
        }
        return rowsDeleted;
    }

    /**
     * Remove records from DB.
     */
    public int removeSeriesRecords() {
        int rowsDeleted = 0;
        ContentValues updateRecord = new ContentValues();
        updateRecord.put("like_state", 0);
        synchronized (lock) {
            try {
                rowsDeleted += database.update("record_v2", updateRecord,
                        "last_position !=? and is_movie !=? and like_state = ? and cleared_history=?",
                        new String[] {"-1", "1", "1", "0"});
                rowsDeleted += database.delete("record_v2", "last_position = ? and is_movie !=? and like_state = ?",
                        new String[] {"-1", "1", "1"});
                rowsDeleted += database.delete("record_v2",
                        "last_position != ? and is_movie !=? and like_state = ? and cleared_history=?",
                        new String[] {"-1", "1", "1", "1"});
            } catch (Throwable e) {
                e.printStackTrace();
                checkDatabase();
            }
        }
        return rowsDeleted;
    }

    /**
     * Clear history.
     */
    public int clearHistory() {
        int rowsDeleted = 0;
        ContentValues updateRecords = new ContentValues();
        updateRecords.put("cleared_history", 1);
        updateRecords.put("last_position", -1);
        synchronized (lock) {
            try {
                rowsDeleted += database.update("record_v2", updateRecords,
                        "last_position != ? and like_state = ? and cleared_history=?", new String[] {"-1", "1", "0"});
                rowsDeleted += database.delete("record_v2", "like_state = ?",
                        new String[] {"0"});
            } catch (Throwable e) {
                e.printStackTrace();
                checkDatabase();
            }
        }
        return rowsDeleted;
    }

    /**
     * Delete all records from DB.
     */
    public void clearAll() {
        synchronized (lock) {
            if (database != null) {
                database.execSQL("delete from record_v2");
            }
        }
    }

    /**
     * Writes 256 into update_flag, the same column and value that removeBookmark sets through
     * displayMode. Returns true only if at least one row with this id was updated.
     */
    public boolean markForUpdate(String id) {
        boolean status = false;
        if (StringUtil.isEmpty(id)) {
            return status;
        }
        synchronized (lock) {
            int rowsUpdated = 0;
            try {
                ContentValues values = new ContentValues();
                values.put("update_flag", 256);
                rowsUpdated = database.update("record_v2", values, "id = ?",
                        new String[] {id});
            } catch (Throwable e) {
                e.printStackTrace();
                checkDatabase();
            }
            status = rowsUpdated > 0;
        }
        return status;
    }

    /**
     * Insert or replace a {@link Bookmark}.
     */
    public boolean saveBookmark(Bookmark bm) {
        boolean result = false;
        if (bm == null) {
            return result;
        }
        synchronized (lock) {
            int rowsUpdated = 0;
            try {
                Bookmark old = findBookmark(bm.id);
                if (old != null) {
                    // record exists, update it
                    String id = bm.id;
                    // The update writes every mapped column except id and category, so sourceType
                    // keeps its stored value for an existing row.
                    ContentValues values = new ContentValues();
                    values.put("last_position", bm.playTime);
                    values.put("duration", bm.updateTime);
                    values.put("episode_index", bm.progress);
                    // Keeps the larger of the stored and incoming duration. Example: stored 5400
                    // and incoming 0 keeps 5400.
                    values.put("update_time", (bm.duration > old.duration ? bm.duration : old.duration));
                    values.put("ratio", bm.sourceIndex);
                    values.put("site", bm.episodeName);
                    values.put("decoder", bm.totalEpisodes);
                    values.put("infotext", bm.posterUrl);
                    values.put("title", bm.pageUrl);
                    values.put("definition", bm.currentEpisode);
                    values.put("like_state", bm.finished);
                    values.put("episode_title", bm.episodeUrl);
                    values.put("episode_num", bm.episodeIndex);
                    values.put("episode_max_num", bm.sortIndex);
                    values.put("total_play_time", bm.lastModified);
                    values.put("cleared_history", bm.favorite);
                    values.put("status", bm.autoPlay);
                    values.put("cid", bm.iconUrl);
                    values.put("is_movie", bm.pinned);
                    values.put("display_type", bm.screenFlags);
                    values.put("vip_type", Bookmark.joinIndexes(bm.historyIndexes));
                    values.put("score", bm.score);
                    values.put("update_flag", bm.displayMode);
                    values.put("poster", bm.title);
                    values.put("seriy_movie", bm.locked);
                    // Also takes the maximum. Example: stored recordTime 50 and incoming 40 writes
                    // 50 to pos_weight, so the value never decreases through this path.
                    values.put("pos_weight", bm.recordTime > old.recordTime ? bm.recordTime
                            : old.recordTime);
                    values.put("tag_text", bm.channelId);
                    values.put("tag_type", bm.channelName);
                    values.put("played_episodes", Bookmark.joinIndexes(bm.episodeHistory));
                    values.put("play_finish", bm.syncState);
                    values.put("subscribe_flag", bm.state);
                    values.put("episodes_finish", bm.extraFlags);

                    rowsUpdated = database.update("record_v2", values, "id = ?",
                            new String[] {id});
                } else {
                    // record not exists, create one
                    insertBookmark(bm);
                    rowsUpdated = 0;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                checkDatabase();
            }
            result = rowsUpdated != 0;
        }
        return result;
    }

    /**
     * Insert or replace a list of {@link Bookmark}s.
     */
    public boolean saveBookmarks(List<Bookmark> bms) {
        boolean result = true;
        if (bms == null || bms.isEmpty()) {
            return result;
        }
        synchronized (lock) {
            try {
                database.beginTransaction();
                for (Bookmark bm : bms) {
                    saveBookmark(bm);
                }
                database.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
                checkDatabase();
                result = false;
            } finally {
                try {
                    // endTransaction runs in finally so the transaction is always closed. A
                    // failure here is routed to checkDatabase but does not change the result.
                    database.endTransaction();
                } catch (Throwable t) {
                    checkDatabase();
                }
            }
        }
        return result;
    }

    /**
     * Set decoder for all the records to the specified value.
     * @param decoder the specified decoder.
     * @return true if successful. otherwise false.
     */
    public boolean setDecoderForAll(int decoder) {
        boolean result = true;
        synchronized (lock) {
            try {
                database.beginTransaction();
                ContentValues decoderValue = new ContentValues();
                decoderValue.put("decoder", decoder);
                database.update("record_v2", decoderValue, null, null);
                database.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
                checkDatabase();
                result = false;
            } finally {
                try {
                    database.endTransaction();
                } catch (Throwable t) {
                    checkDatabase();
                }
            }
        }
        return result;
    }

    /**
     * Find a {@link Bookmark} by it's id.
     */
    public Bookmark findBookmark(String id) {
        Bookmark bm = null;
        if (StringUtil.isEmpty(id)) {
            return bm;
        }
        try {
            Cursor c = database.rawQuery("SELECT * FROM record_v2 where id = ?",
                    new String[] {id});
            if (c.moveToFirst()) {
                bm = cursorToBookmark(c);
            }
            c.close();
        } catch (Throwable e) {
            e.printStackTrace();
            checkDatabase();
        }
        return bm;
    }

    /**
     * Get all {@link Bookmark}s that stored in database.
     */
    public List<Bookmark> getAllBookmarks() {
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        try {
            Cursor c = database.query("record_v2", null, null, null, null, null, null, null);
            while (c.moveToNext()) {
                bookmarks.add(cursorToBookmark(c));
            }
            c.close();
        } catch (Throwable e) {
            e.printStackTrace();
            checkDatabase();
        }
        return bookmarks;
    }

    /**
     * Queries all columns but reads only id, one entry per row in query order.
     */
    public List<String> getAllIds() {
        List<String> ids = new ArrayList<String>();
        try {
            Cursor c = database.query("record_v2", null, null, null, null, null, null, null);
            while (c.moveToNext()) {
                ids.add(c.getString(c.getColumnIndex("id")));
            }
            c.close();
        } catch (Throwable e) {
            e.printStackTrace();
            checkDatabase();
        }
        return ids;
    }

    /**
     * The result is never below 1. Example: a maximum of 7 returns 7, and a maximum of 0 or an
     * empty table returns 1. A failed query also returns 1.
     */
    public long getMaxPosWeight() {
        long maxPosWeight = 1;
        try {
            Cursor c = database.rawQuery("SELECT MAX(pos_weight) AS pos_weight FROM record_v2", null);
            if (c.moveToNext()) {
                maxPosWeight = c.getLong(c.getColumnIndex("pos_weight"));
            } else {
                maxPosWeight = 1;
            }
            c.close();
        } catch (Throwable e) {
            e.printStackTrace();
            checkDatabase();
        }
        return maxPosWeight > 1 ? maxPosWeight : 1;
    }

    /**
     * Count the number of TV record.
     */
    public int countEpisodeRecords() {
        int count = 0;
        String query = "SELECT * FROM record_v2 where is_movie != 1 and like_state = 1";
        try {
            Cursor c = database.rawQuery(query, null);
            count = c.getCount();
            c.close();
        } catch (Throwable e) {
            e.printStackTrace();
            checkDatabase();
        }
        return count;
    }

    /**
     * Counts rows with is_movie 1 and like_state 1, the group that removeMovieRecords processes.
     */
    public int countMovieRecords() {
        int count = 0;
        String query = "SELECT * FROM record_v2 where is_movie =1 and like_state = 1";
        try {
            Cursor c = database.rawQuery(query, null);
            count = c.getCount();
            c.close();
        } catch (Throwable e) {
            e.printStackTrace();
            checkDatabase();
        }
        return count;
    }

    /**
     * Get the number of uncleared records.
     */
    public int countUncleared() {
        int ret = 0;
        String uncleared = "last_position != ? and cleared_history =?";
        String[] selectionArgs = new String[] {
                "-1", "0"
        };
        try {
            Cursor c = database.query("record_v2", null, uncleared, selectionArgs, null, null, null);
            ret = c.getCount();
            c.close();
        } catch (Throwable e) {
            e.printStackTrace();
            checkDatabase();
        }
        return ret;
    }

    /**
     * Reverses the column mapping used by saveBookmark and also reads category into sourceType.
     * Columns are looked up by name, so the SELECT * column order does not matter here, unlike in
     * insertBookmark. A null cursor yields a Bookmark with default field values.
     */
    private static Bookmark cursorToBookmark(Cursor cursor) {
        Bookmark bm = new Bookmark();
        if (cursor != null) {
            bm.id = cursor.getString(cursor.getColumnIndex("id"));
            bm.sourceType = cursor.getInt(cursor.getColumnIndex("category"));
            bm.pageUrl = cursor.getString(cursor.getColumnIndex("title"));
            bm.title = cursor.getString(cursor.getColumnIndex("poster"));
            bm.posterUrl = cursor.getString(cursor.getColumnIndex("infotext"));
            bm.playTime = cursor.getLong(cursor.getColumnIndex("last_position"));
            bm.score = cursor.getFloat(cursor.getColumnIndex("score"));
            bm.duration = cursor.getLong(cursor.getColumnIndex("update_time"));
            bm.updateTime = cursor.getLong(cursor.getColumnIndex("duration"));
            bm.progress = cursor.getInt(cursor.getColumnIndex("episode_index"));
            bm.sourceIndex = cursor.getInt(cursor.getColumnIndex("ratio"));
            bm.episodeName = cursor.getString(cursor.getColumnIndex("site"));
            bm.totalEpisodes = cursor.getInt(cursor.getColumnIndex("decoder"));
            bm.currentEpisode = cursor.getInt(cursor.getColumnIndex("definition"));
            bm.finished = cursor.getInt(cursor.getColumnIndex("like_state"));
            bm.episodeIndex = cursor.getInt(cursor.getColumnIndex("episode_num"));
            bm.episodeUrl = cursor.getString(cursor.getColumnIndex("episode_title"));
            bm.sortIndex = cursor.getInt(cursor.getColumnIndex("episode_max_num"));
            bm.lastModified = cursor.getLong(cursor.getColumnIndex("total_play_time"));
            bm.favorite = cursor.getInt(cursor.getColumnIndex("cleared_history"));
            bm.autoPlay = cursor.getInt(cursor.getColumnIndex("status"));
            bm.recordTime = cursor.getLong(cursor.getColumnIndex("pos_weight"));
            bm.iconUrl = cursor.getString(cursor.getColumnIndex("cid"));
            bm.pinned = cursor.getInt(cursor.getColumnIndex("is_movie"));
            bm.displayMode = cursor.getInt(cursor.getColumnIndex("update_flag"));
            // historyIndexes and episodeHistory are stored as strings made by Bookmark.joinIndexes
            // and turned back into values with parseIndexes.
            bm.historyIndexes = Bookmark.parseIndexes(cursor.getString(cursor.getColumnIndex(
                    "vip_type")));
            bm.screenFlags = cursor.getInt(cursor.getColumnIndex("display_type"));
            bm.locked = cursor.getInt(cursor.getColumnIndex("seriy_movie"));

            bm.channelId = cursor.getString(cursor.getColumnIndex("tag_text"));
            bm.channelName = cursor.getString(cursor.getColumnIndex("tag_type"));
            bm.episodeHistory = Bookmark.parseIndexes(cursor.getString(cursor.getColumnIndex(
                    "played_episodes")));

            bm.syncState = cursor.getInt(cursor.getColumnIndex("play_finish"));
            bm.state = cursor.getInt(cursor.getColumnIndex("subscribe_flag"));

            bm.extraFlags = cursor.getInt(cursor.getColumnIndex("episodes_finish"));
        }
        return bm;
    }

}
