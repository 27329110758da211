/*
 * Stores viewing history for videos in one SQLite table, record_v2, and builds it or brings it up
 * to date from older schemas. A single shared helper opens the database. On first open,
 * SQLiteOpenHelper runs onCreate or onUpgrade, and the override of getWritableDatabase then makes
 * sure the table exists. When the legacy table record is present, its rows are read into Bookmark
 * objects, copied into record_v2 unless the id is already there, and then deleted. Inserts are
 * positional, so the order of values must match the column order of the table.
 */
package com.alvilin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;

import java.util.ArrayList;

/**
 * 观看历史数据库。
 *
 */
public final class VideoRecordDbHelper extends SQLiteOpenHelper {

    /**
     * Opening this name with VERSION makes the platform call onCreate for a new file or onUpgrade
     * when the stored version is lower than 21.
     */
    private static final String DATA_BASE_NAME = "alvilin_video.db";
    private static final int VERSION = 21;
    private static final String RECORD_TABLE_V2 = "record_v2";
    private static final String MERGE_TABLE_OLD = "record";
    /**
     * Shared helper guarded by the synchronized getInstance; it keeps the Context from the first
     * call only.
     */
    private static VideoRecordDbHelper instance = null;

    private VideoRecordDbHelper(Context context) {
        super(context, DATA_BASE_NAME, null, VERSION);
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public synchronized static VideoRecordDbHelper getInstance(Context context) {
        if(instance == null) {
            instance = new VideoRecordDbHelper(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        createRecordTable(db);
    }

    private final static String TAG = "DBHelper";

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        LogUtil.i(TAG, "database upgrade new version : " + newv + "   old version:   " + oldv);

        // Maps the old schema version to a switch step: any version below 15 gives -1 (wipe and
        // rebuild), and 15 through 20 give 0 through 5. For example, oldv 17 gives 2, which runs
        // cases 2, 3, 4 and 5 because the cases fall through.
        int versionChange = oldv < 15 ? -1 : oldv - 15;
        LogUtil.d(TAG, "versionChange = " + versionChange);
        switch (versionChange) {
            // Deletes rows in both tables but keeps the tables; because the CREATE uses IF NOT
            // EXISTS, an existing record_v2 is left as it is.
            case -1:
                clearOldRecords(db);
                createRecordTable(db);
                break;
            case 0:
                // createRecordTable also returns true when the table already existed, so the merge
                // runs whenever the CREATE statement does not throw.
                if (createRecordTable(db)) {
                    mergeOldData(db);
                }
            // Falls through into every later step on purpose; each columnExists guard skips
            // columns that a fresh CREATE already made, so running a step twice does no harm.
            case 1: // 加列
                if (!columnExists(db, RECORD_TABLE_V2, "cluster_flag")) {
                    // ALTER TABLE appends columns at the end, and the steps add them in the same
                    // order the CREATE statement lists them, so insertBookmark's positional values
                    // line up in both cases.
                    db.execSQL("alter table " + RECORD_TABLE_V2
                            + " add column cluster_flag"
                            + " TEXT;");
                }
            case 2:
                if (!columnExists(db, RECORD_TABLE_V2, "expand")) {
                    db.execSQL("alter table " + RECORD_TABLE_V2
                            + " add column expand"
                            + " TEXT;");
                }
                if (!columnExists(db, RECORD_TABLE_V2, "first_pv_time")) {
                    db.execSQL("alter table " + RECORD_TABLE_V2
                            + " add column first_pv_time"
                            + " LONG;");
                }
                if (!columnExists(db, RECORD_TABLE_V2, "first_click_time")) {
                    db.execSQL("alter table " + RECORD_TABLE_V2
                            + " add column first_click_time"
                            + " LONG;");
                }
            case 3:
                if (!columnExists(db, RECORD_TABLE_V2, "tag_text")) {
                    db.execSQL("alter table " + RECORD_TABLE_V2
                            + " add column tag_text"
                            + " TEXT;");
                }
                if (!columnExists(db, RECORD_TABLE_V2, "tag_type")) {
                    db.execSQL("alter table " + RECORD_TABLE_V2
                            + " add column tag_type"
                            + " TEXT;");
                }
            case 4:
                if (!columnExists(db, RECORD_TABLE_V2, "played_episodes")) {
                    db.execSQL("alter table " + RECORD_TABLE_V2
                            + " add column played_episodes"
                            + " TEXT;");
                }
                if (!columnExists(db, RECORD_TABLE_V2, "play_finish")) {
                    db.execSQL("alter table " + RECORD_TABLE_V2
                            + " add column play_finish"
                            + " INT;");
                }
                if (!columnExists(db, RECORD_TABLE_V2, "subscribe_flag")) {
                    db.execSQL("alter table " + RECORD_TABLE_V2
                            + " add column subscribe_flag"
                            + " INT;");
                }
            case 5:
                if (!columnExists(db, RECORD_TABLE_V2, "episodes_finish")) {
                    db.execSQL("alter table " + RECORD_TABLE_V2
                            + " add column episodes_finish"
                            + " INT;");
                }
                break;
            // Versions at or above 21, the current VERSION, need no change.
            default:
                break;
        }
    }

    /**
     * Left empty so that opening with a lower VERSION does not raise the error that the base class
     * throws on downgrade.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * 如果原来表不存在就创建表。
     */
    @Override
    public final synchronized SQLiteDatabase getWritableDatabase() {
        // The base call may run onCreate or onUpgrade before it returns; synchronized keeps two
        // threads from repairing the table at the same time.
        SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
        if(null == sqLiteDatabase) {
            throw new IllegalStateException("create or open database failed!!!!");
        }
        // Rebuilds record_v2 if it was not found, and then pulls in any legacy rows. A failed
        // existence query also reads as missing, which only leads to a harmless CREATE IF NOT
        // EXISTS.
        if (!tableExists(sqLiteDatabase, RECORD_TABLE_V2)) {
            if (!createRecordTable(sqLiteDatabase)) {
                throw new IllegalStateException("create table " + RECORD_TABLE_V2 + " failed!!!!");
            } else {
                mergeOldData(sqLiteDatabase);
            }
        }
        return sqLiteDatabase;
    }

    private static boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            // Counts matching rows in sqlite_master. The name is trimmed and concatenated into the
            // SQL, so it must be one of this class's constant table names.
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name ='" + tableName.trim() + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            // Any query error leaves flag false, so the table is reported as missing.
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * 创建新的观看记录表。
     * @param db 数据库
     */
    private static boolean createRecordTable(SQLiteDatabase db) {
        boolean result = false;
        try {
            // The column order here is the positional contract that insertBookmark's 38 values
            // follow.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + RECORD_TABLE_V2
                    + "(id TEXT PRIMARY KEY, title TEXT, cid TEXT, category INT, poster TEXT, infotext TEXT,"
                    + "score FLOAT, episode_index INT, last_position LONG, duration LONG, ratio INT, site TEXT, "
                    + "decoder INT, definition INT, like_state INT, episode_title TEXT, episode_num INT,"
                    + "episode_max_num INT, total_play_time LONG, cleared_history INT DEFAULT 0,"
                    + "status INT DEFAULT 1,update_time LONG,is_movie INT DEFAULT 0,update_flag INT, vip_type TEXT, "
                    + "display_type INT,seriy_movie INT DEFAULT 0,pos_weight LONG DEFAULT 0, cluster_flag TEXT, "
                    + "expand TEXT, first_pv_time LONG DEFAULT 0, first_click_time LONG DEFAULT 0, tag_text TEXT, "
                    + "tag_type TEXT, played_episodes TEXT, play_finish INT, subscribe_flag INT,episodes_finish INT);");
            result = true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "Create record table failed, error msg: "
                    + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除旧的数据库。
     * @param db 数据库。
     */
    private static boolean clearOldRecords(SQLiteDatabase db) {
        try {
            if (tableExists(db, MERGE_TABLE_OLD)) {
                // Deletes all rows (null where clause) but does not drop the table.
                db.delete(MERGE_TABLE_OLD, null, null);
                LogUtil.d(TAG, "Database version is too old, clear all old data.");
            }
            if (tableExists(db, RECORD_TABLE_V2)) {
                db.delete(RECORD_TABLE_V2, null, null);
                LogUtil.d(TAG, "clear v2 data.");
            }
            // Returns true even when neither table exists.
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "Delete old record db failed, error msg: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 合并原来的观看历史数据库。
     * @param db 数据库。
     */
    private static void mergeOldData(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            if (tableExists(db, MERGE_TABLE_OLD)) {
                // Reads every legacy row into memory and closes the cursor before any inserts
                // start, so the read cursor is not open while writes happen.
                ArrayList<Bookmark> list = new ArrayList<Bookmark>();
                cursor = db.rawQuery("SELECT * FROM " + MERGE_TABLE_OLD, null);
                Bookmark bookmark;
                //读取旧版数据库中的全部记录
                while (cursor.moveToNext()) {
                    bookmark = readBookmark(cursor);
                    list.add(bookmark);
                }
                cursor.close();
                boolean allCopied = true;
                
                // An empty legacy table starts no transaction; allCopied stays true and the
                // deletion below still runs.
                if (!list.isEmpty()) {
                    db.beginTransaction();//开启事务
                    //将旧版记录合并至新版数据库。
                    for (Bookmark book : list) {
                        // Rows whose id already exists in record_v2 are skipped and do not count
                        // as failures, so a repeated merge does not duplicate them.
                        if (!bookmarkExists(db, book.key)) {
                            if (!insertBookmark(db, book)) {
                                allCopied = false;
                            }
                        }
                    }
                    // Marks success even if some inserts failed; each failed row is recorded only
                    // through allCopied.
                    db.setTransactionSuccessful();
                }
                //删除旧版数据库中的记录。
                if (!allCopied) {
                    LogUtil.e(TAG, "Some records were not copied, keep table " + MERGE_TABLE_OLD + ".");
                    // Keeps the legacy rows whenever any insert failed; the finally block still
                    // ends the transaction.
                    return;
                }
                db.delete(MERGE_TABLE_OLD, null, null);
                LogUtil.d(TAG, "Delete old table " + MERGE_TABLE_OLD + ".");
            }
        } catch(Throwable e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction on every path, including exceptions, because a transaction is
            // only open here if a non-empty list was merged.
            if(db.inTransaction()) {
                db.endTransaction();
                LogUtil.d(TAG, "mergeOldData transaction end.");
            }
        }
    }

    /**
     * 数据库读出观看收藏信息。
     * @param cursor 游标。
     * @return 收藏附带观看历史信息。
     */
    private static Bookmark readBookmark(final Cursor cursor) {
        // Always returns a Bookmark, even for a null cursor; a missing column or read error stops
        // filling the fields, and those already set are kept.
        Bookmark bookmark = new Bookmark();
        if (cursor != null) {
            try {
                // Each field is read by the legacy column name on its line, using the cursor's
                // current row.
                bookmark.key = cursor.getString(cursor.getColumnIndex("id"));
                bookmark.sourceType = cursor.getInt(cursor.getColumnIndex("category"));
                bookmark.poster = cursor.getString(cursor.getColumnIndex("title"));
                bookmark.title = cursor.getString(cursor.getColumnIndex("img_url"));
                bookmark.url = cursor.getString(cursor.getColumnIndex("decription"));
                bookmark.createTime = cursor.getLong(cursor.getColumnIndex("lastposition"));
                bookmark.progress = cursor.getFloat(cursor.getColumnIndex("score"));
                bookmark.duration = cursor.getLong(cursor.getColumnIndex("update_time"));
                bookmark.playedPosition = cursor.getLong(cursor.getColumnIndex("duration"));
                bookmark.episode = cursor.getInt(cursor.getColumnIndex("episodes_index"));
                bookmark.sourceIndex = cursor.getInt(cursor.getColumnIndex("ratio"));
                bookmark.sourceUrl = cursor.getString(cursor.getColumnIndex("provider"));
                bookmark.siteId = cursor.getInt(cursor.getColumnIndex("decoder"));
                bookmark.index = cursor.getInt(cursor.getColumnIndex("definition"));
                bookmark.finished = cursor.getInt(cursor.getColumnIndex("is_fav"));
                bookmark.quality = cursor.getInt(cursor.getColumnIndex("episode_num"));
                bookmark.channelId = cursor.getString(cursor.getColumnIndex("episode_title"));
                bookmark.playMode = cursor.getInt(cursor.getColumnIndex("episodes_update_num"));
                bookmark.fileSize = cursor.getLong(cursor.getColumnIndex("cumulative_player_time"));
                bookmark.downloaded = cursor.getInt(cursor.getColumnIndex("clear_last_position"));
                bookmark.subscribed = cursor.getInt(cursor.getColumnIndex("status"));
                bookmark.lastUpdateTime = cursor.getLong(cursor.getColumnIndex("pos_weight"));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return bookmark;
    }

    /**
     * Returns false on any failure without rethrowing. The merge loop goes on with the other rows,
     * so one bad row does not stop the others.
     */
    private static boolean insertBookmark(SQLiteDatabase db, Bookmark record) {
        try {
            // The order follows the CREATE column order: positions 29–32 get fixed "" and 0
            // values, and the last column, episodes_finish, gets null. Both integer lists are
            // joined with Bookmark.joinIntegers so they fit into text columns.
            final Object[] values = {record.key, record.poster, record.subtitle, record.sourceType, record.title,
                    record.url, record.progress, record.episode, record.createTime, record.playedPosition,
                    record.sourceIndex, record.sourceUrl, record.siteId, record.index, record.finished,
                    record.channelId, record.quality, record.playMode, record.fileSize, record.downloaded,
                    record.subscribed, record.duration, record.vip, record.decodeMode,
                    Bookmark.joinIntegers(record.playedEpisodes), record.screenMode, record.audioTrack,
                    record.lastUpdateTime, "", "", 0, 0, record.cover, record.description,
                    Bookmark.joinIntegers(record.historyEpisodes), record.subtitleTrack, record.rotation, null};

            // The INSERT names no columns, so the statement needs exactly as many placeholders and
            // values as the table has columns; a mismatch throws and the method returns false.
            db.execSQL("INSERT INTO " + RECORD_TABLE_V2 + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values);

            return true;
        } catch(Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean bookmarkExists(SQLiteDatabase db,final String key) {
        int count = 0;
        // Keys that StringUtil.isEmpty reports as empty are never looked up and count as absent,
        // so such rows go on to be inserted.
        if (!StringUtil.isEmpty(key)) {
            try {
                Cursor cursor;
                String[] selectionArgs = {key};
                cursor = db.rawQuery("select count(*) from " + RECORD_TABLE_V2 + " where id = ?", selectionArgs);
                // count(*) always yields exactly one row, so moveToFirst is followed by reading
                // column 0.
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            } catch(Throwable e) {
                // A failed lookup leaves count at 0, so the caller goes on to try the insert.
                e.printStackTrace();
            }
        }
        return count != 0;
    }

    /**
     * 表中是否包含此字段。
     * @param db 数据库。
     * @param tableName 表名。
     * @param columnName 字段。
     * @return 如果数据库中的表存在该字段则返回true，否则返回false。
     */
    private static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names,
            // which is all that getColumnIndex needs.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (null != cursor && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "existsColumnInTable query failed, error msg: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Logs under the database file name as its tag, not under TAG.
        Log.d(DATA_BASE_NAME, "column " + columnName + (result ? "" : " is not") + " exists in table " + tableName);
        return result;
    }
}
