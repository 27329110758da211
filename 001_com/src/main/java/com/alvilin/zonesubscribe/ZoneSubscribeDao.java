/*
 * Stores zone program subscriptions in the zone_subscribe_info table and reads them back one zone
 * at a time. A single eagerly built instance owns a ZoneSubscribeDbHelper. Every public method is
 * synchronized on that instance, opens the database, runs one statement and closes it in finally.
 * Failures are printed and swallowed, so a failed write returns normally and a read returns
 * whatever it gathered before the error.
 */
package com.alvilin.zonesubscribe;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.dramevo.model.ZoneProgramRecord;
import com.alvilin.common.application.AlvilinApplication;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

public final class ZoneSubscribeDao {

    private static final ZoneSubscribeDao instance = new ZoneSubscribeDao();

    /**
     * This is initialised when the singleton is created on first use of the class, using the
     * application object available at that moment.
     */
    private ZoneSubscribeDbHelper dbHelper = new ZoneSubscribeDbHelper(AlvilinApplication.getInstance());

    private ZoneSubscribeDao() {
    }

    public static ZoneSubscribeDao getInstance() {
        return instance;
    }

    public synchronized void saveSubscription(ZoneProgramRecord subscription) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // program_id is the table's primary key, so saving program "p1" for zone "z2" after
            // saving it for zone "z1" replaces the earlier row. A program therefore belongs to at
            // most one zone.
            String sql = String.format(
                    "insert or replace into %s (%s,%s,%s,%s) values (?,?,?,?)",
                    DATABASE_TABLE_NAME,
                    DATABASE_ZONE_ID,
                    DATABASE_ID,
                    DATABASE_MAX_EPISODE,
                    DATABASE_STATE);
            // Ids are turned into text with String.valueOf to fit the text columns. The values
            // follow the column order: zone, program, max episode, state.
            Object[] bindArgs = new Object[] {
                    String.valueOf(subscription.getZoneId()),
                    String.valueOf(subscription.getProgramId()),
                    subscription.getMaxEpisode(),
                    subscription.getState()};
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db);
        }
    }

    public synchronized void deleteSubscription(String programId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = String.format("delete from %s where %s = ?", DATABASE_TABLE_NAME, DATABASE_ID);
            // String.valueOf turns a null id into the text "null", which matches only a row saved
            // with that same text.
            db.execSQL(sql, new Object[] {String.valueOf(programId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db);
        }
    }

    public synchronized Map<String, ZoneProgramRecord> getSubscriptions(String zoneId) {
        Map<String, ZoneProgramRecord> map = new HashMap<String, ZoneProgramRecord>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = String.format("select %s,%s,%s,%s from %s where %s = ?",
                    DATABASE_ZONE_ID, DATABASE_ID, DATABASE_MAX_EPISODE, DATABASE_STATE, DATABASE_TABLE_NAME,
                    DATABASE_ZONE_ID);
            String[] selectionArgs = new String[] {String.valueOf(zoneId)};
            cursor = db.rawQuery(sql, selectionArgs);

            while (cursor.moveToNext()) {
                // Cursor columns follow the select list: 0 is the zone id, 1 the program id, 2 the
                // max episode and 3 the state.
                ZoneProgramRecord info = new ZoneProgramRecord(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getInt(3));
                // The keys are program ids, which are unique per row because program_id is the
                // primary key.
                map.put(cursor.getString(1), info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            closeQuietly(db);
        }
        return map;
    }

    /**
     * The database is passed as a Closeable, and every Throwable from close is caught, so closing
     * inside finally cannot replace the method's outcome.
     */
    private static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Throwable ex) {
            // ignore
        }
    }

    /**
     * These names must match the ones ZoneSubscribeDbHelper uses to create the table.
     */
    private static final String DATABASE_TABLE_NAME = "zone_subscribe_info";

    private static final String DATABASE_ID = "program_id";

    private static final String DATABASE_ZONE_ID = "zone_id";

    private static final String DATABASE_MAX_EPISODE = "max_episode";

    private static final String DATABASE_STATE = "state";

}
