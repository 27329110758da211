/*
 * Keeps recently watched records in a SQLite table named record_v2, behind one process-wide
 * SQLiteOpenHelper. Callers get the helper through getInstance and release it with closeInstance.
 * getWritableDatabase opens the database and, if the table is missing, creates it and copies rows
 * over from the older record table. onUpgrade brings the schema forward with a fall-through switch
 * that adds each missing column, checked first with columnExists. Migration reads the old rows
 * into Bookmark objects with readBookmark and writes them with insertBookmark, skipping any id
 * that hasRecord already finds.
 */
package com.alvilin.history;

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
 * 最近观看数据库操作类
 */
public final class RecordDatabase extends SQLiteOpenHelper {
    /**
     * File name handed to SQLiteOpenHelper; columnExists also uses it as its log tag.
     */
    private static final String DB_NAME = "alvilin_video.db";
    // 数据库版本
    private static final int RECORD_DB_VERSION = 21;

    /**
     * Read and written only inside the two synchronized static methods, so access is guarded by
     * the class lock; null means no helper is open.
     */
    private static RecordDatabase instance;

    /**
     * The context is used only when no helper exists, that is on the first call or after
     * closeInstance. Later calls return the existing helper and ignore the argument.
     */
    public static synchronized RecordDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new RecordDatabase(context);
        }
        return instance;
    }

    /**
     * Any exception from close is printed, and the reference is cleared anyway, so the next
     * getInstance builds a fresh helper.
     */
    public static synchronized void closeInstance() {
        if (instance != null) {
            try {
                instance.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

    private RecordDatabase(Context context) {
        super(context, DB_NAME, null, RECORD_DB_VERSION);
    }

    /**
     * Runs only for a new database file, whose table gets every column at once, so none of
     * onUpgrade's ALTER steps apply to it. createRecordTable returns false instead of throwing, so
     * a failure here is only printed and getWritableDatabase tries again.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        createRecordTable(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i("DBHelper", "database upgrade new version : " + newVersion + "   old version:   " + oldVersion);

        // Maps the stored version onto the switch cases. Any version up to 15 gives 0 (create and
        // migrate), 16 gives 1 and 20 gives 5. For example, oldVersion 18 gives 3: it adds
        // tag_text and tag_type, then falls into cases 4 and 5.
        int upgradeVersion = 0;
        if (oldVersion > 15) {
            upgradeVersion = oldVersion - 15;
        }

        // 各版本依次向下执行，补齐缺少的列
        switch (upgradeVersion) {
        // CREATE TABLE uses IF NOT EXISTS, so this also returns true when record_v2 already exists
        // and migration runs again; hasRecord keeps ids from being copied twice.
        case 0:
            // 创建新表，并把旧表 record 中的记录迁移到新表
            if (createRecordTable(db)) {
                migrateOldRecords(db);
            }
        case 1:
            // Every ALTER is guarded by columnExists, because SQLite rejects adding a column that
            // already exists. Columns are appended in the same order as the tail of the CREATE
            // TABLE list, and insertBookmark's positional VALUES depend on that order.
            if (!columnExists(db, TABLE_NAME_RECORD, "cluster_flag")) {
                db.execSQL("alter table " + TABLE_NAME_RECORD + " add column cluster_flag TEXT;");
            }
        case 2:
            if (!columnExists(db, TABLE_NAME_RECORD, "expand")) {
                db.execSQL("alter table " + TABLE_NAME_RECORD + " add column expand TEXT;");
            }
            if (!columnExists(db, TABLE_NAME_RECORD, "first_pv_time")) {
                db.execSQL("alter table " + TABLE_NAME_RECORD + " add column first_pv_time LONG;");
            }
            if (!columnExists(db, TABLE_NAME_RECORD, "first_click_time")) {
                db.execSQL("alter table " + TABLE_NAME_RECORD + " add column first_click_time LONG;");
            }
        case 3:
            if (!columnExists(db, TABLE_NAME_RECORD, "tag_text")) {
                db.execSQL("alter table " + TABLE_NAME_RECORD + " add column tag_text TEXT;");
            }
            if (!columnExists(db, TABLE_NAME_RECORD, "tag_type")) {
                db.execSQL("alter table " + TABLE_NAME_RECORD + " add column tag_type TEXT;");
            }
        case 4:
            if (!columnExists(db, TABLE_NAME_RECORD, "played_episodes")) {
                db.execSQL("alter table " + TABLE_NAME_RECORD + " add column played_episodes TEXT;");
            }
            if (!columnExists(db, TABLE_NAME_RECORD, "play_finish")) {
                db.execSQL("alter table " + TABLE_NAME_RECORD + " add column play_finish INT;");
            }
            if (!columnExists(db, TABLE_NAME_RECORD, "subscribe_flag")) {
                db.execSQL("alter table " + TABLE_NAME_RECORD + " add column subscribe_flag INT;");
            }
        case 5:
            if (!columnExists(db, TABLE_NAME_RECORD, "episodes_finish")) {
                db.execSQL("alter table " + TABLE_NAME_RECORD + " add column episodes_finish INT;");
            }
        // Reached for any upgradeVersion above 5, and does nothing.
        default:
            break;
        }
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. This empty override lets an older version
     * number open the file and leaves schema and rows unchanged.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs on every call, not only the first open. After the base class opens, creates or upgrades
     * the file, it checks that record_v2 is present and rebuilds and migrates it if not. Callers
     * therefore get a database with the table or an IllegalStateException. synchronized on the
     * helper, so two threads cannot run the create-and-migrate step at once.
     */
    @Override
    public final synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("create or open database failed!!!!");
        }

        if (!tableExists(db, TABLE_NAME_RECORD)) {
            if (createRecordTable(db)) {
                migrateOldRecords(db);
            } else {
                throw new IllegalStateException("create table "+TABLE_NAME_RECORD+" failed!!!!");
            }
        }

        return db;
    }

    /**
     * Counts sqlite_master entries of type table whose name equals the trimmed argument. Any
     * exception, including one from a null name, leaves the result false.
     */
    private static boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*) as c from Sqlite_master ")
              .append("where type ='table' and name ='")
              .append(tableName.trim())
              .append("' ");
            cursor = db.rawQuery(sb.toString(), null);
            // count(*) yields a single row; a value above zero means the table is present.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor!=null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Current table name. The older table named record is only read and emptied by
     * migrateOldRecords.
     */
    private static final String TABLE_NAME_RECORD = "record_v2";

    /**
     * Returns false on failure instead of throwing, so each caller decides what to do: onUpgrade
     * skips migration and getWritableDatabase throws. The column order here fixes the positional
     * order that insertBookmark writes.
     */
    private static boolean createRecordTable(SQLiteDatabase db) {
        boolean result = true;
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME_RECORD)
                .append("(")
                .append("id TEXT PRIMARY KEY, ")
                .append("title TEXT, ")
                .append("cid TEXT, ")
                .append("category INT, ")
                .append("poster TEXT, ")
                .append("infotext TEXT,")
                .append("score FLOAT, ")
                .append("episode_index INT, ")
                .append("last_position LONG, ")
                .append("duration LONG, ")
                .append("ratio INT, ")
                .append("site TEXT, ")
                .append("decoder INT, ")
                .append("definition INT, ")
                .append("like_state INT, ")
                .append("episode_title TEXT, ")
                .append("episode_num INT,")
                .append("episode_max_num INT, ")
                .append("total_play_time LONG, ")
                .append("cleared_history INT DEFAULT 0,")
                .append("status INT DEFAULT 1,")
                .append("update_time LONG,")
                .append("is_movie INT DEFAULT 0,")
                .append("update_flag INT, ")
                .append("vip_type TEXT, ")
                .append("display_type INT,")
                .append("seriy_movie INT DEFAULT 0,")
                .append("pos_weight LONG DEFAULT 0, ")
                .append("cluster_flag TEXT, ")
                .append("expand TEXT, ")
                .append("first_pv_time LONG DEFAULT 0, ")
                .append("first_click_time LONG DEFAULT 0, ")
                .append("tag_text TEXT, ")
                .append("tag_type TEXT, ")
                .append("played_episodes TEXT, ")
                .append("play_finish INT, ")
                .append("subscribe_flag INT,")
                .append("episodes_finish INT")
                .append(");");

        try {
            db.execSQL(sb.toString());
        } catch (Throwable t) {
            t.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * All old rows are read into memory, and the cursor is closed before the transaction starts.
     * Any throwable is printed and swallowed. If it comes before setTransactionSuccessful, the
     * finally block ends the transaction and the inserts roll back.
     */
    private static void migrateOldRecords(SQLiteDatabase db) {
        final String tableName = "record";
        boolean inTransaction = false;
        try {
            if (tableExists(db, tableName)) {
                ArrayList<Bookmark> oldRecords = new ArrayList<Bookmark>();
                Cursor cursor = null;
                String sql = "SELECT * FROM " + tableName;
                cursor = db.rawQuery(sql, null);
                while(cursor.moveToNext()) {
                    Bookmark bm = readBookmark(cursor);
                    oldRecords.add(bm);
                }
                cursor.close();
                boolean allInserted = true;
                // With no rows, no transaction is opened, and allInserted stays true, so the
                // delete below runs on the already empty table.
                if (!oldRecords.isEmpty()) {
                    db.beginTransaction();
                    inTransaction = true;
                    for (Bookmark bm : oldRecords) {
                        // An id already in record_v2 is skipped and does not count as a failure,
                        // so a repeated migration adds only the rows still missing.
                        if (!hasRecord(db, bm.id)) {
                            if (!insertBookmark(db, bm)) {
                                allInserted = false;
                            }
                        }
                    }
                    // Set even when allInserted is false, so the inserts that worked are committed
                    // while the failed ones only hold back the delete.
                    db.setTransactionSuccessful();
                }
                // The old table's rows are deleted only when every insert succeeded, and the table
                // is kept. With rows present, the delete sits inside the transaction, so a failure
                // rolls it back together with the inserts.
                if (allInserted) {
                    db.delete(tableName, null, null);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (inTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * A null cursor yields an empty Bookmark. Fields are filled in order. If a getter throws, for
     * example on a missing column whose index is -1, the catch leaves that field and all later
     * ones at their Bookmark defaults, and the partly filled object is still returned.
     */
    private static Bookmark readBookmark(Cursor cursor) {
        Bookmark bm = new Bookmark();
        if (cursor != null) {
            try {
                bm.id = cursor.getString(cursor.getColumnIndex("id"));
                bm.sourceType = cursor.getInt(cursor.getColumnIndex("category"));
                bm.pageUrl = cursor.getString(cursor.getColumnIndex("title"));
                bm.title = cursor.getString(cursor.getColumnIndex("img_url"));
                bm.posterUrl = cursor.getString(cursor.getColumnIndex("decription"));

                bm.playTime = cursor.getLong(cursor.getColumnIndex("lastposition"));
                bm.score = cursor.getFloat(cursor.getColumnIndex("score"));
                bm.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                bm.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                bm.progress = cursor.getInt(cursor.getColumnIndex("episodes_index"));
                bm.sourceIndex = cursor.getInt(cursor.getColumnIndex("ratio"));
                bm.episodeName = cursor.getString(cursor.getColumnIndex("provider"));
                bm.totalEpisodes = cursor.getInt(cursor.getColumnIndex("decoder"));
                bm.currentEpisode = cursor.getInt(cursor.getColumnIndex("definition"));
                bm.finished = cursor.getInt(cursor.getColumnIndex("is_fav"));
                bm.episodeIndex = cursor.getInt(cursor.getColumnIndex("episode_num"));
                bm.episodeUrl = cursor.getString(cursor.getColumnIndex("episode_title"));
                bm.sortIndex = cursor.getInt(cursor.getColumnIndex("episodes_update_num"));

                bm.lastModified = cursor.getLong(cursor.getColumnIndex("cumulative_player_time"));
                bm.favorite = cursor.getInt(cursor.getColumnIndex("clear_last_position"));
                bm.autoPlay = cursor.getInt(cursor.getColumnIndex("status"));
                bm.recordTime = cursor.getLong(cursor.getColumnIndex("pos_weight"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bm;
    }

    /**
     * Binds 38 values by position with no column list, so the array must follow record_v2's column
     * order one to one. Positions 29 to 32 (cluster_flag, expand, first_pv_time, first_click_time)
     * get two empty strings and two zeros, and the last, episodes_finish, gets null. Any
     * throwable, such as a primary key clash, returns false, which stops migrateOldRecords from
     * deleting the old rows.
     */
    private static boolean insertBookmark(SQLiteDatabase db, Bookmark bm) {
        boolean ret = true;
        try {
            db.execSQL("INSERT INTO " +
                    TABLE_NAME_RECORD +
                    " VALUES("
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?,?,?,"
                    + "?,?,?)", new Object[] {
                    bm.id, bm.pageUrl, bm.channelId, bm.sourceType, bm.title,
                    bm.posterUrl, bm.score, bm.progress, bm.playTime, bm.duration,
                    bm.sourceIndex, bm.episodeName, bm.totalEpisodes, bm.currentEpisode, bm.finished,
                    bm.episodeUrl, bm.episodeIndex, bm.sortIndex, bm.lastModified, bm.favorite,
                    bm.autoPlay, bm.updateTime, bm.pinned, bm.displayMode, Bookmark.joinIndexes(bm.historyIndexes),
                    bm.screenFlags, bm.locked, bm.recordTime, "", "",
                    0, 0, bm.channelName, bm.tagType, Bookmark.joinIndexes(bm.episodeHistory),
                    bm.syncState, bm.extraFlags, null
            });
        } catch (Throwable t) {
            t.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * A null or empty id returns false without a query; any other id is bound as an argument. If
     * the query throws, count stays 0 and the answer is false, so the caller tries the insert.
     */
    private static boolean hasRecord(SQLiteDatabase db, String id) {
        boolean ret = false;
        if (!StringUtil.isEmpty(id)) {
            int count = 0;
            try {
                Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME_RECORD
                        + " where id = ?", new String[] {id });
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            ret = (count != 0);
        }
        return ret;
    }

    /**
     * The LIMIT 0 query returns no rows, but its cursor still carries the table's column names,
     * which getColumnIndex searches. A missing table makes rawQuery throw; that exception is
     * caught and the column is reported as absent.
     */
    private static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean columnExists = false;
        Cursor cursor = null;
        int columnIndex = -1;
        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                columnIndex = cursor.getColumnIndex(columnName);
                columnExists = columnIndex != -1;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (cursor!=null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Logs the outcome of every check, whether the column is present or not.
        Log.d(DB_NAME, "column " + columnName + (columnExists ? "" : " is not") + " exists in table " + tableName);
        return columnExists;
    }
}
