/*
 * Stores zone subscriptions in the zone_subscribe_info table through one eagerly built instance.
 * The three data methods are synchronized on that instance. Each one opens a handle from
 * DrameVoDbHelper, runs one statement and closes the handle in finally, so no connection stays
 * open between calls. Errors are printed and swallowed: a failed write is skipped, and a read
 * returns whatever rows were collected before the failure, or an empty map.
 */
package app.dramevo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.common.application.AlvilinApplication;

import app.zone.model.ContentItem;

import java.util.HashMap;
import java.util.Map;

public class DrameVoDb {

    /**
     * Built when the class loads, so AlvilinApplication.getInstance() must already be set the first
     * time this class is touched.
     */
    private static final DrameVoDb instance = new DrameVoDb();

    private DrameVoDbHelper dbHelper;

    private DrameVoDb() {
        dbHelper = new DrameVoDbHelper(AlvilinApplication.getInstance());
    }

    public static DrameVoDb getInstance() {
        return instance;
    }

    /**
     * The table's primary key is program_id, so at most one row matches, and an unknown id changes
     * nothing.
     */
    public synchronized void deleteByProgramId(String programId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL(String.format("delete from %s where %s = ?", "zone_subscribe_info",
                    "program_id"), new Object[]{programId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Throwable ignored) {

                }
            }
        }
    }

    /**
     * Fields go to columns as written: title to zone_id, url to program_id, focus to max_episode
     * and position to state. Because program_id is the primary key, saving an item whose url
     * matches an existing row replaces that row, even when its title (the zone) differs.
     */
    public synchronized void saveSubscription(ContentItem item) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL(String.format("insert or replace into %s (%s,%s,%s,%s) values (?,?,?,?)",
                    "zone_subscribe_info",
                    "zone_id",
                    "program_id",
                    "max_episode",
                    "state"),
                    new Object[]{item.getTitle(),
                    item.getUrl(),
                    item.getFocus(),
                    item.getPosition()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Throwable ignored) {

                }
            }
        }
    }

    public synchronized Map<String, ContentItem> getSubscriptionsByZone(String zone) {
        Map<String, ContentItem> map = new HashMap<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = String.format("select %s,%s,%s,%s from %s where %s = ?",
                    "zone_id",
                    "program_id",
                    "max_episode",
                    "state",
                    "zone_subscribe_info",
                    "zone_id");
            cursor = db.rawQuery(sql, new String[]{zone});
            while (cursor.moveToNext()) {
                // Keys are program_id values, which are unique in the table, so no entry is
                // overwritten. Each ContentItem is rebuilt in the order saveSubscription writes:
                // zone first, then program, max_episode and state.
                map.put(cursor.getString(1),
                        new ContentItem(cursor.getString(0),
                                cursor.getString(1),
                                cursor.getInt(2),
                                cursor.getInt(3)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Throwable ignored) {

                }
            }
        }
        return map;
    }
}
