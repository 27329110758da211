/*
 * Exposes two SQLite tables, tvchannels and tvchannelurls, to other components through content
 * URIs under one authority. A static UriMatcher maps each request URI to one of four cases: the
 * whole table or a single item, for each of the two tables. Every CRUD method branches on that
 * case to choose the table name. The writable database is opened lazily by getDatabase and
 * reopened if found closed. Writes that change at least one row call notifyDatabaseChange with the
 * request URI. Null URIs and URIs outside the four patterns throw IllegalArgumentException.
 */
package com.alvilin.providers;

import com.alvilin.livetv.db.LiveTvDbHelper;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Arrays;

public class TvProvider extends ContentProvider {

    private static final String TAG = "TvProvider";

    /**
     * Every URI constant and matcher pattern below is built from this value, so changing it
     * changes all of them together.
     */
    public static final String AUTHORITY = "com.alvilin.providers.tv";
    /**
     * Returned by getType; both tables share these same two strings, so a MIME type alone does not
     * tell channels from channel URLs.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.alvilin.providers.video.tv";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.alvilin.providers.video.tv";

    public static final Uri CONTENT_CHANNELS = Uri.parse("content://"+AUTHORITY+"/livetv/tvchannels");
    /**
     * The '*' here is literal text inside a parsed Uri, not a wildcard; it only mirrors the
     * matcher pattern registered below.
     */
    public static final Uri CONTENT_CHANNEL  = Uri.parse("content://"+AUTHORITY+"/livetv/tvchannels/*");

    public static final Uri CONTENT_URLS     = Uri.parse("content://"+AUTHORITY+"/livetv/tvchannelurls");
    public static final Uri CONTENT_URL      = Uri.parse("content://"+AUTHORITY+"/livetv/tvchannelurls/*");

    /**
     * Codes returned by sMatcher.match; each CRUD method compares against them to pick the table
     * and whether the URI names a single row.
     */
    public static final int CASE_CHANNELS = 1;
    public static final int CASE_CHANNEL  = 2;

    public static final int CASE_URLS     = 3;
    public static final int CASE_URL      = 4;

    /**
     * Any URI outside the four registered patterns matches as NO_MATCH (-1), which every public
     * method turns into IllegalArgumentException.
     */
    private static UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Stays null until getDatabase succeeds; it can remain null if there is no context yet or
     * opening throws.
     */
    private SQLiteDatabase mTvDB;
    private ContentResolver mResolver;

    /**
     * A '*' in a pattern matches one path segment of any text, so tvchannels/5 gives CASE_CHANNEL
     * while tvchannels/5/x matches nothing.
     */
    static
    {
        sMatcher.addURI(AUTHORITY, "livetv/tvchannels", CASE_CHANNELS);
        sMatcher.addURI(AUTHORITY, "livetv/tvchannels/*", CASE_CHANNEL);

        sMatcher.addURI(AUTHORITY, "livetv/tvchannelurls", CASE_URLS);
        sMatcher.addURI(AUTHORITY, "livetv/tvchannelurls/*", CASE_URL);
    }

    /**
     * Caches the resolver once a context exists; while getContext() is null it returns null and
     * notifyDatabaseChange skips notifying.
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
     * Locks on the TAG string constant so concurrent calls cannot open the helper twice. When
     * mTvDB is null or closed it asks LiveTvDbHelper for a writable database. An exception is
     * printed and swallowed, and whatever mTvDB then holds is returned, possibly null, which is
     * why every caller checks for null.
     */
    private SQLiteDatabase getDatabase()
    {
        synchronized (TAG) {
            if (mTvDB == null || !mTvDB.isOpen()) {
                Context context = getContext();
                if (context != null) {
                    try {
                        LiveTvDbHelper helper = LiveTvDbHelper.getInstance(context);
                        mTvDB = helper.getWritableDatabase();
                        Log.d(TAG, "getDatabase: db is open : " + mTvDB.isOpen());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return mTvDB;
        }
    }

    /**
     * Notifies with the request URI itself, so a write through tvchannels/7 is reported on that
     * item URI rather than on the collection URI.
     */
    private void notifyDatabaseChange(Uri uri)
    {
        ContentResolver resolver = getContentResolver();
        if (resolver != null)
        {
            resolver.notifyChange(uri, null);
        }
    }
    /**
     * Returns true without touching the database; opening is deferred to the first query or write.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection,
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
        if (type == CASE_CHANNELS || type == CASE_CHANNEL)
        {
            SQLiteDatabase db = getDatabase();
            if (db != null)
            {
                // A single-channel URI with no caller selection is narrowed to one row. For
                // example, tvchannels/12 becomes rowid=? with {"12"}. A caller-supplied selection
                // is used instead, and the path segment is then ignored.
                if (type == CASE_CHANNEL && selection == null)
                {
                    selection = "rowid=?";
                    selectionArgs = new String[]{uri.getLastPathSegment()};
                }
                return db.query("tvchannels",projection,
                        selection,selectionArgs,
                        null,null,
                        sortOrder);
            }
        }
        else if (type == CASE_URLS || type == CASE_URL)
        {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                return db.query("tvchannelurls", projection,
                        selection, selectionArgs,
                        null, null,
                        sortOrder);
            }
        }
        else {
            throw new IllegalArgumentException("UnKnown URI : " + uri);
        }

        // Reached only for a matched URI when no database could be obtained, so the caller
        // receives a null cursor.
        return null;
    }

    @Nullable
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
            // The collection URIs of both tables map to CONTENT_TYPE, and the item URIs of both
            // map to CONTENT_ITEM_TYPE.
            case CASE_CHANNELS:
                return CONTENT_TYPE;
            case CASE_CHANNEL:
            case CASE_URL:
                return CONTENT_ITEM_TYPE;
            case CASE_URLS:
                return CONTENT_TYPE;
            default:
                throw new IllegalArgumentException("UnKnown URI : " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert: uri : " + uri +"  values: " + values);
        if (uri == null)
        {
            throw new IllegalArgumentException("Empty URI !!!!");
        }
        int type = sMatcher.match(uri);
        // Item and collection URIs insert the same way; the last segment of an item URI is not
        // used as the new row id.
        if (type == CASE_CHANNELS || type == CASE_CHANNEL)
        {
            long id = -1;
            SQLiteDatabase db = getDatabase();
            if (db != null)
            {
                id = db.insert("tvchannels",null,values);
                if (id != -1)
                {
                    notifyDatabaseChange(uri);
                }
            }

            // The new row id is appended to the collection path. When the insert fails or no
            // database is available, id stays -1, no notification is sent and the returned URI
            // ends in /-1.
            return Uri.parse("content://"+AUTHORITY+"/livetv/tvchannels" + "/" + id);
        }
        else if (type == CASE_URLS || type == CASE_URL)
        {
            long id = -1;
            SQLiteDatabase db = getDatabase();
            if (db != null)
            {
                id = db.insert("tvchannelurls",null,values);
                if (id != -1)
                {
                    notifyDatabaseChange(uri);
                }
            }

            return Uri.parse("content://"+AUTHORITY+"/livetv/tvchannelurls" + "/" + id);
        }
        else {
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
        // An item URI without a selection addresses only its own row.
        if ((type == CASE_CHANNEL || type == CASE_URL) && selection == null)
        {
            selection = "rowid=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        if (type == CASE_CHANNELS || type == CASE_CHANNEL)
        {
            // With no database the count stays 0, and the call returns 0 without notifying anyone.
            // A null selection on the collection URI deletes every row of the table.
            int count = 0;
            SQLiteDatabase db = getDatabase();
            if (db != null)
            {
                count = db.delete("tvchannels",selection,selectionArgs);
            }
            if (count > 0)
            {
                notifyDatabaseChange(uri);
            }
            return count;
        }
        else if (type == CASE_URLS || type == CASE_URL)
        {
            int count = 0;
            SQLiteDatabase db = getDatabase();
            if (db != null)
            {
                count = db.delete("tvchannelurls",selection,selectionArgs);
            }
            if (count > 0)
            {
                notifyDatabaseChange(uri);
            }
            return count;
        }
        else {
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
        // An item URI without a selection addresses only its own row.
        if ((type == CASE_CHANNEL || type == CASE_URL) && selection == null)
        {
            selection = "rowid=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        // Notification fires only when the count is above zero, so an update that matches no rows
        // stays silent.
        if (type == CASE_CHANNELS || type == CASE_CHANNEL)
        {
            int count = 0;
            SQLiteDatabase db = getDatabase();
            if (db != null)
            {
                // A null selection on the collection URI updates every row of the table with the
                // same values.
                count = db.update("tvchannels",values,selection,selectionArgs);
            }
            if (count > 0)
            {
                notifyDatabaseChange(uri);
            }
            return count;
        }
        else if (type == CASE_URLS || type == CASE_URL)
        {
            int count = 0;
            SQLiteDatabase db = getDatabase();
            if (db != null)
            {
                count = db.update("tvchannelurls",values,selection,selectionArgs);
            }
            if (count > 0)
            {
                notifyDatabaseChange(uri);
            }
            return count;
        }
        else {
            throw new IllegalArgumentException("UnKnown URI : " + uri);
        }
    }
}
