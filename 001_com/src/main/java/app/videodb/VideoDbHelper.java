/*
 * Makes sure every writable handle it returns has a record_v2 table, through one shared instance.
 * When record_v2 is missing, it is created with the full current schema. The rows of the legacy
 * record table are then copied into it through Bookmark objects, and record is emptied but not
 * dropped. Upgrades turn the old version into a step number, and the steps fall through. Each step
 * adds a column only when columnExists finds it absent, so running a step again causes no error.
 */
package app.videodb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;

import shared.util.text.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared helper for alvilin_video.db. Watch history lives in record_v2, and rows from the
 * older record table are merged into it.
 */
public class VideoDbHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "DBHelper";
    private static final String DATABASE_NAME = "alvilin_video.db";
    private static VideoDbHelper instance;
    /**
     * onUpgrade subtracts 15 from the old version, so with 21 here, old versions 15 to 20 map to
     * steps 0 to 5.
     */
    private static final int VERSION = 21;

    private VideoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * The first Context passed is kept for the life of the process; later calls return the same
     * helper.
     */
    public static synchronized VideoDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDbHelper(context);
        }
        return instance;
    }

    private boolean tableExists(SQLiteDatabase db, String table_name) {
        Cursor cursor = null;
        boolean isExist = false;
        if (table_name == null) {
            return false;
        }
        try {
            // Counts sqlite_master entries of type table with the trimmed name. A null name, a
            // failed query or a count of zero all give false.
            cursor = db.rawQuery("select count(*) as c from Sqlite_master where type ='table' and name ='" + table_name.trim() + "' ", null);
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Columns are read into fields exactly as listed, for example title into image, img_url into
     * name and decription into poster. insertBookmark then writes image to title, name to poster
     * and poster to infotext. So the old title ends up in title, img_url in poster and decription
     * in infotext.
     */
    private List<Bookmark> getAllBookmarks(SQLiteDatabase db) {
        List<Bookmark> bookmarks = new ArrayList<>();
        String queryAll = "SELECT * FROM record";
        Cursor cursor = db.rawQuery(queryAll, null);
        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark();
            // One try wraps the whole row. If any read throws, for example on a missing column
            // whose index is -1, the fields after it keep the values of a new Bookmark, and the
            // partly filled bookmark is still added.
            try {
                bookmark.key = cursor.getString(cursor.getColumnIndex("id"));
                bookmark.typeCode = cursor.getInt(cursor.getColumnIndex("category"));
                bookmark.image = cursor.getString(cursor.getColumnIndex("title"));
                bookmark.name = cursor.getString(cursor.getColumnIndex("img_url"));
                bookmark.poster = cursor.getString(cursor.getColumnIndex("decription"));
                bookmark.progress = cursor.getLong(cursor.getColumnIndex("lastposition"));
                bookmark.score = cursor.getFloat(cursor.getColumnIndex("score"));
                bookmark.lastPlayTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                bookmark.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                bookmark.rank = cursor.getInt(cursor.getColumnIndex("episodes_index"));
                bookmark.sourceType = cursor.getInt(cursor.getColumnIndex("ratio"));
                bookmark.sourceUrl = cursor.getString(cursor.getColumnIndex("provider"));
                bookmark.episode = cursor.getInt(cursor.getColumnIndex("decoder"));
                bookmark.episodeIndex = cursor.getInt(cursor.getColumnIndex("definition"));
                bookmark.favorite = cursor.getInt(cursor.getColumnIndex("is_fav"));
                bookmark.playCount = cursor.getInt(cursor.getColumnIndex("episode_num"));
                bookmark.subtitle = cursor.getString(cursor.getColumnIndex("episode_title"));
                bookmark.commentCount = cursor.getInt(cursor.getColumnIndex("episodes_update_num"));
                bookmark.playTime = cursor.getLong(cursor.getColumnIndex("cumulative_player_time"));
                bookmark.vip = cursor.getInt(cursor.getColumnIndex("clear_last_position"));
                bookmark.enabled = cursor.getInt(cursor.getColumnIndex("status"));
                bookmark.lastUpdate = cursor.getLong(cursor.getColumnIndex("pos_weight"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bookmarks.add(bookmark);
        }
        cursor.close();
        return bookmarks;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("create or open database failed!!!!");
        }
        // super.getWritableDatabase has already run onCreate or onUpgrade on first open. This
        // check then runs on every call, so every returned handle has record_v2. Creating and
        // merging happen only on a call that finds the table missing, and a failed create throws
        // instead of returning the handle.
        boolean resourceDbExist = tableExists(db, "record_v2");
        if (resourceDbExist) {
            return db;
        }
        boolean tableCreated = createRecordTable(db);
        if (!tableCreated) {
            throw new IllegalStateException("create table record_v2 failed!!!!");
        }
        mergeOldRecords(db);
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The created table already has every column the upgrade steps add, so a fresh database
        // needs no ALTERs. A failure here is only logged, and getWritableDatabase tries again if
        // record_v2 is still absent.
        createRecordTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(LOG_TAG, "database upgrade new version : " + newVersion + "   old version:   " + oldVersion);
        // Example: old version 17 gives step 2, which runs steps 2 through 5 and adds expand,
        // first_pv_time, first_click_time, tag_text, tag_type, played_episodes, play_finish,
        // subscribe_flag and episodes_finish. Old version 12 gives -1.
        int version = oldVersion < 15 ? -1 : oldVersion - 15;
        LogHelper.logValue("versionChange = ", version, LOG_TAG);
        // the cases from 0 on fall through, so every later migration step runs too
        switch (version) {
            case -1:// old version below 15: clear all old data and rebuild record_v2

                // Rows are deleted but the tables stay, and nothing is merged, so history stored
                // under these versions is dropped.
                try {
                    boolean exist = tableExists(db, "record");
                    if (exist) {
                        db.delete("record", null, null);
                        LogUtil.d(LOG_TAG, "Database version is too old, clear all old data.");
                    }
                    exist = tableExists(db, "record_v2");
                    if (exist) {
                        db.delete("record_v2", null, null);
                        LogUtil.d(LOG_TAG, "clear v2 data.");
                    }
                } catch (Exception e) {
                    LogUtil.e(LOG_TAG, LogHelper.messageBuilder("Delete old record db failed, error msg: ").append(e.getMessage()).toString());
                    e.printStackTrace();
                }
                createRecordTable(db);
                break;
            case 0:
                // createRecordTable reports true even when record_v2 already existed, so the merge
                // runs whenever the statement did not throw; recordExists skips rows already in
                // record_v2.
                if (createRecordTable(db)) {
                    mergeOldRecords(db);
                }
            case 1:
                // Each ALTER is guarded because a record_v2 made by createRecordTable in step 0 or
                // onCreate already has these columns, and adding one twice would throw.
                if (!columnExists(db, "record_v2", "cluster_flag")) {
                    db.execSQL("alter table record_v2 add column cluster_flag TEXT;");
                }
            case 2:
                if (!columnExists(db, "record_v2", "expand")) {
                    db.execSQL("alter table record_v2 add column expand TEXT;");
                }
                if (!columnExists(db, "record_v2", "first_pv_time")) {
                    db.execSQL("alter table record_v2 add column first_pv_time LONG;");
                }
                if (!columnExists(db, "record_v2", "first_click_time")) {
                    db.execSQL("alter table record_v2 add column first_click_time LONG;");
                }
            case 3:
                if (!columnExists(db, "record_v2", "tag_text")) {
                    db.execSQL("alter table record_v2 add column tag_text TEXT;");
                }
                if (!columnExists(db, "record_v2", "tag_type")) {
                    db.execSQL("alter table record_v2 add column tag_type TEXT;");
                }
            case 4:
                if (!columnExists(db, "record_v2", "played_episodes")) {
                    db.execSQL("alter table record_v2 add column played_episodes TEXT;");
                }
                if (!columnExists(db, "record_v2", "play_finish")) {
                    db.execSQL("alter table record_v2 add column play_finish INT;");
                }
                if (!columnExists(db, "record_v2", "subscribe_flag")) {
                    db.execSQL("alter table record_v2 add column subscribe_flag INT;");
                }
            case 5:
                if (!columnExists(db, "record_v2", "episodes_finish")) {
                    db.execSQL("alter table record_v2 add column episodes_finish INT;");
                }
                // This is the only break in the fall-through chain. Step 5 is the last one,
                // because with VERSION 21 the highest old version onUpgrade can receive is 20.
                break;
            default:
                break;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private boolean createRecordTable(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS means true is returned both when the table is created and when it
            // already existed; false is returned only when the statement throws.
            final String sql = "CREATE TABLE IF NOT EXISTS record_v2(id TEXT PRIMARY KEY, title TEXT, cid TEXT, category INT, poster TEXT, infotext TEXT,score FLOAT, episode_index INT, last_position LONG, duration LONG, ratio INT, site TEXT, decoder INT, definition INT, like_state INT, episode_title TEXT, episode_num INT,episode_max_num INT, total_play_time LONG, cleared_history INT DEFAULT 0,status INT DEFAULT 1,update_time LONG,is_movie INT DEFAULT 0,update_flag INT, vip_type TEXT, display_type INT,seriy_movie INT DEFAULT 0,pos_weight LONG DEFAULT 0, cluster_flag TEXT, expand TEXT, first_pv_time LONG DEFAULT 0, first_click_time LONG DEFAULT 0, tag_text TEXT, tag_type TEXT, played_episodes TEXT, play_finish INT, subscribe_flag INT,episodes_finish INT);";
            db.execSQL(sql);
        } catch (Throwable t) {
            LogUtil.e(LOG_TAG, LogHelper.messageBuilder("Create record table failed, error msg: ").append(t.getMessage()).toString());
            t.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean insertBookmark(SQLiteDatabase db, Bookmark bookmark) {
        try {
            // Plain INSERT with 37 columns and 37 values in the same order. Fields that
            // getAllBookmarks never reads, such as uuid, finished and tagIds, carry what a new
            // Bookmark starts with. cluster_flag and expand get empty strings, both first times
            // get 0, and episodes_finish is left out, so it stays null.
            db.execSQL("INSERT INTO record_v2(id, title, cid, category, poster, infotext, score, episode_index, last_position, duration, ratio, site, decoder, definition, like_state, episode_title, episode_num, episode_max_num, total_play_time, cleared_history, status, update_time, is_movie, update_flag, vip_type, display_type, seriy_movie, pos_weight, cluster_flag, expand, first_pv_time, first_click_time, tag_text, tag_type, played_episodes, play_finish, subscribe_flag) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{bookmark.key, bookmark.image, bookmark.uuid, bookmark.typeCode,
                            bookmark.name, bookmark.poster, bookmark.score, bookmark.rank, bookmark.progress, bookmark.duration, bookmark.sourceType,
                            bookmark.sourceUrl, bookmark.episode, bookmark.episodeIndex, bookmark.favorite, bookmark.subtitle, bookmark.playCount,
                            bookmark.commentCount, bookmark.playTime, bookmark.vip, bookmark.enabled, bookmark.lastPlayTime, bookmark.finished,
                            bookmark.videoType, Bookmark.joinIds(bookmark.tagIds), bookmark.playMode, bookmark.flag, bookmark.lastUpdate, "", "",
                            0, 0, bookmark.tag, bookmark.extraInfo, Bookmark.joinIds(bookmark.selectedIds), bookmark.liked, bookmark.completed});
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    private void mergeOldRecords(SQLiteDatabase db) {

        boolean transactionBegun = false;
        try {
            boolean tableExist = tableExists(db, "record");
            if (tableExist) {
                List<Bookmark> bookmarks = getAllBookmarks(db);
                if (!bookmarks.isEmpty()) {
                    // All inserts share one transaction. A Throwable before
                    // setTransactionSuccessful rolls every insert back and skips the delete below,
                    // so the old rows stay in place.
                    db.beginTransaction();
                    transactionBegun = true;
                    for (Bookmark bookmark : bookmarks) {
                        boolean needInsert = !recordExists(db, bookmark.key);
                        if (needInsert) {
                            insertBookmark(db, bookmark);
                        }
                    }
                    db.setTransactionSuccessful();
                }
                // Only the rows are removed; the record table itself stays. When there were rows,
                // this delete runs inside the still-open transaction and commits with the inserts
                // at endTransaction.
                db.delete("record", null, null);
                LogUtil.d(LOG_TAG, "Delete old table record.");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (transactionBegun) {
                db.endTransaction();
                LogUtil.d(LOG_TAG, "mergeOldData transaction end.");
            }
        }
    }

    private boolean recordExists(SQLiteDatabase db, String key) {
        int count = 0;
        // A null or empty key counts as absent without a query, so such bookmarks go straight to
        // insertBookmark; a failed query also leaves count at 0.
        if (StringUtil.isEmpty(key)) {
            return false;
        }
        try {
            Cursor cursor = db.rawQuery("select count(*) from record_v2 where id = ?", new String[]{key});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return count != 0;
    }

    private boolean columnExists(SQLiteDatabase db, String table, String column) {
        boolean exists = false;
        Cursor cursor = null;

        try {
            // LIMIT 0 returns no rows but still gives the column names, so getColumnIndex returns
            // -1 for a missing column. An error in the query leaves the result false.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            exists = cursor != null && cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "existsColumnInTable query failed, error msg: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Log.d(DATABASE_NAME, LogHelper.startMessage("column ", column).append(exists ? "" : " is not").append(" exists in table ").append(table)
                .toString());
        return exists;
    }

}
