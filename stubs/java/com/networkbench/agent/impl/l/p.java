// Stands in for the APM SDK's SQLiteDatabase instrumentation (shrunk name p), which the SDK's
// build step put in place of the database calls (execSQL, rawQuery, insert, replace, update,
// delete, query). It only does the work, with nothing measured. The query forms are those the
// callers write, with the arguments they leave out passed as null.
package com.networkbench.agent.impl.l;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class p {

    public static void a(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    public static void a(SQLiteDatabase db, String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public static Cursor a(SQLiteDatabase db, String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public static long a(SQLiteDatabase db, String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    public static long b(SQLiteDatabase db, String table, ContentValues values) {
        return db.replace(table, null, values);
    }

    public static int a(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public static int a(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public static Cursor a(SQLiteDatabase db, String table, String selection, String[] selectionArgs, String limit) {
        return db.query(table, null, selection, selectionArgs, null, null, null, limit);
    }

    public static Cursor a(SQLiteDatabase db, String table, String[] columns, String orderBy, String limit) {
        return db.query(table, columns, null, null, null, null, orderBy, limit);
    }

    public static Cursor a(SQLiteDatabase db, String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }
}
