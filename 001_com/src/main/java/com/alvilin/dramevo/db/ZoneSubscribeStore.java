/*
 * Persists per-program zone subscription records through one shared instance that owns a single
 * ZoneSubscribeDbHelper built from the application context. Every public method is synchronized on
 * that instance, opens the database, runs one statement and closes the database in finally, so no
 * connection outlives a call. Failures are printed and swallowed: a failed write leaves the table
 * unchanged, and a failed query returns whatever rows were read before the error, possibly none.
 */
package com.alvilin.dramevo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.dramevo.label.LabelItem;
import com.alvilin.common.AlvilinApplication;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

public class ZoneSubscribeStore {
    private static final ZoneSubscribeStore instance = new ZoneSubscribeStore();
    private ZoneSubscribeDbHelper dbHelper;

    private ZoneSubscribeStore() {
        // Created eagerly with the class, so the application context must already be available
        // when getInstance is first called.
        dbHelper = new ZoneSubscribeDbHelper(AlvilinApplication.getAppContext());
    }

    public static ZoneSubscribeStore getInstance() {
        return instance;
    }

    /**
     * 记录订阅信息
     */
    public synchronized void saveSubscribeInfo(LabelItem item) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Because program_id is the primary key, saving an item for a program already stored
            // replaces that row, even when its zone_id differs; the column list and the argument
            // array use the same order.
            db.execSQL(String.format("insert or replace into %s (%s,%s,%s,%s) " +
                            "values (?,?,?,?)", "zone_subscribe_info",
                    "zone_id", "program_id", "max_episode",
                    "state"), new Object[]{item.getZoneId(), item.getProgramId(),
                    item.getMaxEpisode(), item.getState()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db);
        }
    }

    /**
     * 根据programId删除
     */
    public synchronized void deleteByProgramId(String programId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Deletes at most one row since program_id is unique; an unknown id removes nothing
            // and raises no error.
            db.execSQL(String.format("delete from %s where %s = ?",
                    "zone_subscribe_info", "program_id"), new Object[]{programId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db);
        }
    }

    /**
     * 根据zoneId查询
     *
     * @return key = programId; value = LabelItem
     */
    public synchronized Map<String, LabelItem> queryByZoneId(String zoneId) {
        SQLiteDatabase db = null;
        Cursor c = null;
        Map<String, LabelItem> map = new HashMap<>();
        try {
            db = dbHelper.getReadableDatabase();
            // The selected column order fixes the cursor indices below: 0 zone_id, 1 program_id, 2
            // max_episode, 3 state.
            c = db.rawQuery(String.format("select %s,%s,%s,%s from %s where %s = ?",
                    "zone_id", "program_id", "max_episode",
                    "state", "zone_subscribe_info",
                    "zone_id"),
                    new String[]{zoneId});
            // Map keys come from the primary key column, so no row overwrites another in the map.
            while (c.moveToNext()) {
                String programId = c.getString(1);
                map.put(programId, new LabelItem(c.getString(0),
                        c.getString(1), c.getInt(2), c.getInt(3)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it was read from.
            if (c != null) {
                c.close();
            }
            closeQuietly(db);
        }
        return map;
    }

    /**
     * A null handle from a failed open is skipped, and close errors are dropped so they cannot
     * replace the exception already printed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                // ignored
            }
        }
    }
}
