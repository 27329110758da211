/*
 * Opens the statistic SQLite database as a process-wide singleton and creates its two tables with
 * the same id/content schema: the event table, which holds records waiting for upload, and the
 * temp table, which the agent merges into it.
 */
package com.alvilin.plugincenter.misc.statistic.old.testbjservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BJStatisticDBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "bj_statistic.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_CUSTOM_EVENT = "customdata";
	public static final String TABLE_TEMP_CUSTOM = "tempdatacustom";

	public static final String FIELD_ID = "id";
	public static final String FIELD_CONTENT = "content";

	private static BJStatisticDBHelper sInstance;

	private BJStatisticDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public synchronized static BJStatisticDBHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BJStatisticDBHelper(context);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createCustomTable(db);
	}

	/**
	 * The empty override replaces SQLiteOpenHelper's default, which throws on downgrade, so an
	 * older version opens the file with its schema unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because the creates use IF NOT EXISTS, an upgrade adds any missing tables and keeps
		// existing rows.
		createCustomTable(db);
	}

	private void createCustomTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CUSTOM_EVENT + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEMP_CUSTOM + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_CONTENT + " TEXT)");
	}
}
