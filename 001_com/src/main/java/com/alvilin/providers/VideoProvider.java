/*
 * Exposes the single SQLite table record_v2 through a collection URI and an item URI under its own
 * authority. A static UriMatcher turns each request into COLLECTION_ITEM or SINGLE_ITEM. An item
 * URI without a caller selection is narrowed to rowid = ?, bound to its last path segment, before
 * the query, update or delete runs. The database comes lazily from VideoDbHelper through
 * getDatabase. Each write that changes at least one row notifies observers of the collection URI,
 * whichever URI the request used.
 */
package com.alvilin.providers;

import app.videodb.VideoDbHelper;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import com.alvilin.base.util.LogUtil;

import java.util.Arrays;

public class VideoProvider extends ContentProvider
{
    private static final String TAG = "VideoProvider";

    /**
     * Every URI constant and matcher pattern in this class is built from this value.
     */
    public static final String AUTHORITY = "com.alvilin.providers.video";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.alvilin.providers.video.alvilin_video.record_v2";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.alvilin.providers.video.alvilin_video.record_v2";

    public static final Uri CONTENT_RECORD      = Uri.parse("content://"+AUTHORITY+"/alvilin_video/record_v2");
    /**
     * The '*' is literal text inside this parsed Uri; it mirrors the matcher pattern but matches
     * nothing by itself.
     */
    public static final Uri CONTENT_ONE_RECORD  = Uri.parse("content://"+AUTHORITY+"/alvilin_video/record_v2/*");

    /**
     * Match codes from sMatcher; SINGLE_ITEM means the URI carries exactly one more path segment
     * after record_v2.
     */
    public static final int COLLECTION_ITEM = 1;

    public static final int SINGLE_ITEM = 2;

    private static UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Null until the first successful getDatabase call; reopened there whenever it is found
     * closed.
     */
    private SQLiteDatabase mVideoDB;

    private ContentResolver mResolver;

    static
    {
        sMatcher.addURI(AUTHORITY, "alvilin_video/record_v2", COLLECTION_ITEM);
        sMatcher.addURI(AUTHORITY, "alvilin_video/record_v2/*", SINGLE_ITEM);
    }

    /**
     * Caches the resolver once a context exists and returns null before that, in which case no
     * notification is sent.
     */
    private ContentResolver getContentResolver()
    {
        if (mResolver != null)
        {
            return mResolver;
        }
        Context context = getContext();
        if (context != null)
        {
            mResolver = context.getContentResolver();
        }
        return mResolver;
    }

    /**
     * Synchronizes on the TAG constant so two concurrent calls cannot both open the helper. A
     * failure is logged through LogUtil and swallowed. The result may therefore be null, and each
     * caller checks it before use.
     */
    private SQLiteDatabase getDatabase()
    {
        synchronized (TAG) {
            if (mVideoDB == null || !mVideoDB.isOpen()) {
                if (getContext() != null) {
                    try {
                        VideoDbHelper helper = VideoDbHelper.getInstance(getContext());
                        mVideoDB = helper.getWritableDatabase();
                        Log.d(TAG, "getDatabase: db is open : " + mVideoDB.isOpen());
                    } catch (Exception e) {
                        LogUtil.d(TAG, "Get Database failed, error msg: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            return mVideoDB;
        }
    }

    /**
     * Always notifies CONTENT_RECORD, so a write through record_v2/3 reaches observers of the
     * collection URI and not only those of that one item.
     */
    private void notifyDatabaseChange()
    {
        ContentResolver resolver = getContentResolver();
        if (resolver != null)
        {
            resolver.notifyChange(CONTENT_RECORD, null);
        }
    }
    @Override
    public boolean onCreate() {
        // Only logs the process id; the database is opened on first use, not here.
        Log.d(TAG, "onCreate: pid : " + Process.myPid());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Log.d(TAG, "query: uri : " + uri +"  projection :  " + Arrays.toString(projection)
                    +"  selection:  " + selection
                    +" selectionArgs: " + Arrays.toString(selectionArgs)
                    +"  sortOrder: " + sortOrder);
        if (uri == null)
        {
            throw new IllegalArgumentException("Empty URI !!!!");
        }
        int type = sMatcher.match(uri);
        if (type == COLLECTION_ITEM || type == SINGLE_ITEM)
        {
            // For record_v2/3 with no selection, the query becomes rowid = ? with {"3"}. Any
            // selection the caller passes is used instead, and the segment is ignored.
            if (type == SINGLE_ITEM && selection == null)
            {
                selection = "rowid = ?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
            }
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                return db.query("record_v2", projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
        }
        else
        {
            throw new IllegalArgumentException("UnKnown URI : " + uri);
        }
        // Reached when the URI matched but the database could not be opened, so callers get a null
        // cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {

        if (uri == null)
        {
            throw new IllegalArgumentException("Empty URI !!!!");
        }
        Log.d(TAG, "getType: uri : " + uri);
        int type = sMatcher.match(uri);
        switch (type)
        {
            case COLLECTION_ITEM:
                return CONTENT_TYPE;
            case SINGLE_ITEM:
                return CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("UnKnown URI : " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert: uri : " + uri +"  values: " + values);
        if (uri == null)
        {
            throw new IllegalArgumentException("Empty URI !!!!");
        }
        int type = sMatcher.match(uri);
        // An item URI inserts exactly like the collection URI; its last segment is not used as the
        // row id.
        if (type == COLLECTION_ITEM || type == SINGLE_ITEM)
        {
            long id = -1;
            SQLiteDatabase db = getDatabase();
            if (db != null)
            {
                id = db.insert("record_v2", null, values);
                if (id != -1)
                {
                    notifyDatabaseChange();
                }
            }

            // A failed insert or a missing database leaves id at -1, which yields a URI ending in
            // /-1 and sends no notification.
            return Uri.parse("content://" + AUTHORITY + "/alvilin_video/record_v2" + "/" + id);
        }
        else
        {
            throw new IllegalArgumentException("UnKnown URI : " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete: uri : " + uri +" selection: " + selection + "  args : " + Arrays.toString(selectionArgs));

        if (uri == null)
        {
            throw new IllegalArgumentException("Empty URI !!!!");
        }
        int type = sMatcher.match(uri);
        if (type == COLLECTION_ITEM || type == SINGLE_ITEM)
        {
            if (type == SINGLE_ITEM && selection == null)
            {
                selection = "rowid = ?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
            }
            // With no database the count stays 0, and the call returns 0 without notifying. A null
            // selection on the collection URI deletes every row in record_v2.
            int count = 0;
            SQLiteDatabase db = getDatabase();
            if (db != null)
            {
                count = db.delete("record_v2", selection, selectionArgs);
            }
            if (count > 0)
            {
                notifyDatabaseChange();
            }
            return count;
        }
        else
        {
            throw new IllegalArgumentException("UnKnown URI : " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Log.d(TAG, "update: uri : " + uri +" selection: " + selection + "  args:  " + Arrays.toString(selectionArgs));

        if (uri == null)
        {
            throw new IllegalArgumentException("Empty URI !!!!");
        }
        int type = sMatcher.match(uri);
        if (type == COLLECTION_ITEM || type == SINGLE_ITEM)
        {
            // Same narrowing as in query: without a selection, only the row whose rowid equals the
            // last segment is changed.
            if (type == SINGLE_ITEM && selection == null)
            {
                selection = "rowid = ?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
            }
            int count = 0;
            SQLiteDatabase db = getDatabase();
            if (db != null)
            {
                count = db.update("record_v2", values, selection, selectionArgs);
            }
            // Notification fires only when some row changed. A null selection on the collection
            // URI updates every row of record_v2.
            if (count > 0)
            {
                notifyDatabaseChange();
            }
            return count;
        }
        else
        {
            throw new IllegalArgumentException("UnKnown URI : " + uri);
        }
    }
}
