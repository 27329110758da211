/*
 * Keeps one account record in a local SQLite table named account and offers read, save and delete
 * operations on it. getInstance hands out a process-wide instance. Each of getAccountInfo,
 * saveAccount and deleteAccount opens a database through the overridden getReadableDatabase or
 * getWritableDatabase, which return null instead of throwing, and closes it when finished. On
 * upgrade the table is created if absent and then compared with its CREATE TABLE text:
 * getMissingColumns splits that text into column definitions, and addColumns adds each one the
 * table lacks. saveAccount updates all rows when any row exists and inserts otherwise, so the
 * table is treated as a single record.
 */
package com.tencent.ktcp.vipsdk;

import com.alvilin.base.util.Logger;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * This class is used to interact with the db protocol "tencentaccount.db".
 */
public class AccountDbHelper extends SQLiteOpenHelper {

	private static final String TAG = "AccountDBHelper";
	private static final String DBNAME = "tencentaccount.db";
	private static final int VER = 1;
    private Context context;
    
    /**
     * Set only by getInstance; the constructor is public, so other instances can still be created
     * directly.
     */
    private static AccountDbHelper instance = null;
    

    /**
     * The Context from the first call is kept for the life of the process, and later calls ignore
     * their argument.
     */
    public static AccountDbHelper getInstance(Context context) {
    	if (instance == null) {
			synchronized (AccountDbHelper.class) {
				if (instance == null) {
					instance = new AccountDbHelper(context);
				}
			}
		}
    	
    	return instance;
    }
    
    public AccountDbHelper(Context context) {
        // VER is the schema version SQLiteOpenHelper compares with the stored one to decide
        // whether onCreate or onUpgrade runs.
        super(context, DBNAME, null, VER);
        this.context = context;
    }
    
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
		// Returns null on any exception rather than throwing, so every caller must check for null
		// before use.
		SQLiteDatabase db;
		try {
			db = super.getWritableDatabase();
			if (null == db) {
				Logger.error(TAG, "getWritableDatabase failed, refresh it: " + DBNAME);
				// Deleting the file discards all stored account data before the second open
				// attempt.
				this.context.deleteDatabase(DBNAME);
				db = super.getWritableDatabase();
			}
		} catch (Exception ex) {
			db = null;
			Logger.error(TAG, "failed to open database: " + DBNAME);
		}

		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Unlike the writable path, a failure here is only logged, with no delete-and-retry.
		SQLiteDatabase db = null;
		try {
			db = super.getReadableDatabase();
		} catch (Exception ex) {
			Logger.error(TAG, "getReadableDatabase, failed to open database: " + DBNAME);
		}

		return db;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.error(TAG, "onCreate");

        // Only _id through third_account_name and the timestamp are read or written in this class;
        // the md5, is_lost, is_vip, vip_* and vip_ticket_num columns are created but unused here.
        String sql = "CREATE TABLE IF NOT EXISTS account ("
        		+ "_id INTEGER PRIMARY KEY,"
            	+ "is_expired INTEGER,"
            	+ "open_id TEXT NOT NULL,"
            	+ "access_token TEXT NOT NULL,"
				+ "TencentVipLogin_timestamp INTEGER,"
            	+ "nick TEXT,"
            	+ "TencentVipLogo TEXT,"
            	+ "third_account_id TEXT,"
            	+ "third_account_name TEXT,"
            	+ "md5 TEXT,"
            	+ "is_lost INTEGER,"
            	+ "is_vip INTEGER,"
            	+ "vip_starttime TEXT,"
				+ "vip_endtime TEXT,"
            	+ "vip_ticket_num INTEGER"
            + ");";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
    	Logger.debug(TAG, "onUpgrade: " + oldVersion + " to " + currentVersion);
        String sql;

        // Must stay identical to the definition in onCreate, because this same text is passed on
        // as the reference list of columns an existing table should have.
        sql = "CREATE TABLE IF NOT EXISTS account ("
          	+ "_id INTEGER PRIMARY KEY,"
          	+ "is_expired INTEGER,"
          	+ "open_id TEXT NOT NULL,"
          	+ "access_token TEXT NOT NULL,"
		  	+ "TencentVipLogin_timestamp INTEGER,"
          	+ "nick TEXT,"
          	+ "TencentVipLogo TEXT,"
          	+ "third_account_id TEXT,"
          	+ "third_account_name TEXT,"
          	+ "md5 TEXT,"
          	+ "is_lost INTEGER,"
          	+ "is_vip INTEGER,"
          	+ "vip_starttime TEXT,"
		  	+ "vip_endtime TEXT,"
          	+ "vip_ticket_num INTEGER"
          + ");";
        db.execSQL(sql);
        
        // The target version passed here is VER, not the currentVersion argument.
        updateDatabase(db, "account", sql, oldVersion, VER);
    }

    /*
	     内部方法，更新database
     */
    private void updateDatabase(SQLiteDatabase db, String tableName, String sql, int fromVersion, int toVersion) {
    	Logger.error(TAG, "updateDatabase: fromVersion = " + fromVersion + ", toVersion = " + toVersion);
        if (fromVersion <= toVersion) {
            // getMissingColumns may return null, and addColumns treats null as nothing to add.
            List<String> lstColumns = getMissingColumns(db, tableName, sql);
            addColumns(db, tableName, lstColumns);
        } else {
            Logger.error(TAG, "Illegal update request. Got " + fromVersion + ", expected " + toVersion);
        }
    }
    
    /**
     * Returns the first row only, or null when the database cannot be opened, the table is empty,
     * or reading fails. The database is closed afterwards, so the next call reopens it.
     */
    public AccountBaseInfo getAccountInfo() {
        AccountBaseInfo info = null;
        
    	SQLiteDatabase rDB = getReadableDatabase();
    	if (null == rDB) {
    		Logger.error(TAG,"getAccountInfoByDB: db is NULL");
    	} else {
    		Cursor cursor = rDB.query("account", null, null, null, null, null, null);
    		if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                    	info = new AccountBaseInfo();
                    	
                    	// is_expired is declared INTEGER but read as a string; SQLite converts the
                    	// stored number to its text form.
                    	info.isExpired = cursor.getString(cursor.getColumnIndex("is_expired"));
                    	info.openId = cursor.getString(cursor.getColumnIndex("open_id"));
                    	info.accessToken = cursor.getString(cursor.getColumnIndex("access_token"));
                    	info.nick = cursor.getString(cursor.getColumnIndex("nick"));
                        info.face = cursor.getString(cursor.getColumnIndex("TencentVipLogo"));   
                        info.thirdAccountId = cursor.getString(cursor.getColumnIndex("third_account_id"));
                        info.thirdAccountName = cursor.getString(cursor.getColumnIndex("third_account_name"));
                        info.timestamp = cursor.getLong(cursor.getColumnIndex("TencentVipLogin_timestamp"));
                    }
                } catch (Exception ex) {
                	Logger.error(TAG, "getAccountInfoByDB.Excption:" + ex.toString());
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                    rDB.close();
                }
            } else {
                if (null != cursor) {
                    cursor.close();
                }
                rDB.close();
            }
    	}
    	Logger.info(TAG, "getAccountInfoByDB: info == null ? " + (info==null));
    	return info;
	}
	
	/**
	 * Removes every row; count is the number deleted, 0 on an empty table.
	 */
	public void deleteAccount() {
		SQLiteDatabase db = getWritableDatabase();		
		if (null == db) {
    		Logger.error(TAG,"deleteAccount: db is NULL");
    	} else {
    		int count = db.delete("account", null, null);		
			Logger.info(TAG, "deleteAccount" + " , count = " + count);
			db.close();
    	}
			
	}
	
	/**
	 * Returns true after an update or a successful insert. It returns false for invalid input, an
	 * unopenable writable database or a failed insert.
	 */
	public Boolean saveAccount(AccountBaseInfo info) {
		
		Boolean result = false;
		boolean rowHasData = false;        
        // open_id and access_token are NOT NULL in the schema, so they are checked here. A
        // timestamp of 0 or less also rejects the record.
        if (info != null && !TextUtils.isEmpty(info.openId) && !TextUtils.isEmpty(info.accessToken) && info.timestamp > 0) {
        	// check whether a row already exists
            SQLiteDatabase rDB = getReadableDatabase();
        	if (null == rDB) {
	    		Logger.error(TAG,"saveAccount: rDB is NULL");
	    	} else {
	        	Cursor cursor = rDB.query("account", null, null, null, null, null, null);
	    		if (null != cursor) {
	                if (cursor.moveToFirst()) {
	                    if (cursor.getCount() > 0) {
	                        rowHasData = true;
	                    }
	                }
	    		}
	            if (null != cursor) {
	                cursor.close();
	            }
	            rDB.close();
        	}

        	// If the readable database could not be opened, rowHasData stays false and an insert
        	// is attempted even when a row already exists.
        	SQLiteDatabase dbAccount = getWritableDatabase();	
        	if (null == dbAccount) {
        		Logger.error(TAG,"saveAccount: db is NULL");
        	} else {
        		ContentValues values = new ContentValues();
        		values.put("is_expired", info.isExpired);
                values.put("open_id", info.openId);
                values.put("access_token", info.accessToken);
                values.put("nick", info.nick);
                values.put("TencentVipLogo", info.face);
                values.put("third_account_id", info.thirdAccountId);
                values.put("third_account_name", info.thirdAccountName);
                values.put("TencentVipLogin_timestamp", info.timestamp);
                if (rowHasData) {
                	// A null where clause overwrites every row. The number of rows changed is not
                	// checked, so result is true even if none were updated.
                	dbAccount.update("account", values, null, null);
                	Logger.info(TAG, "saveAccount.update");
                	result = true;
                } else {
                	if (-1 == dbAccount.insert("account", null, values)) {
                		Logger.error(TAG, "saveAccount.insert failed");
                	} else {
                		Logger.info(TAG, "saveAccount.insert OK");
                		result = true;
                	}                	
                }
                dbAccount.close();
        	}
        } else {
            Logger.error(TAG, "saveAccount: userinfo error");
            result = false;
        }
        return result;
	}
	
	/**
	 * Returns null on bad arguments, or after recreating the table when it cannot be queried.
	 * Otherwise it returns the full definitions, such as "is_vip INTEGER", for columns the table
	 * lacks.
	 */
	private static List<String> getMissingColumns(SQLiteDatabase db, String tableName, String createTable_sql) {
        List<String> lstMissingColumns = null;
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(createTable_sql) || (null == db) || !db.isOpen()) {
            return null;
        }

        String sqlQueryTable = "select * from " + tableName;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqlQueryTable, null);
        } catch (SQLiteException se) {
            Logger.error(TAG, "SQLiteException: " + se);
            cursor = null;
        }
        if (null == cursor) {
            Logger.error(TAG, "compareResult: cursor is null, recreate table");
            // The table is dropped and recreated empty, which loses stored data. The name account
            // is fixed here whatever tableName holds.
            db.execSQL("DROP TABLE account");
            db.execSQL("CREATE TABLE IF NOT EXISTS account ("
                	+ "_id INTEGER PRIMARY KEY,"
                	+ "is_expired INTEGER,"
                	+ "open_id TEXT NOT NULL,"
                	+ "access_token TEXT NOT NULL,"
                	+ "TencentVipLogin_timestamp INTEGER,"
                	+ "nick TEXT,"
                	+ "TencentVipLogo TEXT,"
                	+ "third_account_id TEXT,"
                	+ "third_account_name TEXT,"
                	+ "md5 TEXT,"
                	+ "is_lost INTEGER,"
                	+ "is_vip INTEGER,"
                	+ "vip_starttime TEXT,"
                	+ "vip_endtime TEXT,"
                	+ "vip_ticket_num INTEGER"
                + ");");
            return null;
        }

        // columns in table
        String[] oldColArr = cursor.getColumnNames();

        // get columns from create table sql
        String sCol = createTable_sql;
        // Splitting on commas assumes no single column definition contains a comma.
        String[] lstTempCol = sCol.split(",");

        int temp = lstTempCol[0].indexOf("(");

        if (temp != -1 && temp + 1 < lstTempCol[0].length()) {
            // The first piece, "CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY",
            // becomes "_id INTEGER PRIMARY KEY".
            lstTempCol[0] = lstTempCol[0].substring(temp + 1);
        }

        int lastIndex = lstTempCol.length - 1;
        temp = lstTempCol[lastIndex].indexOf(")");

        if (temp != -1) {
            // The last piece, "vip_ticket_num INTEGER);", is cut at its first ")" to
            // "vip_ticket_num INTEGER".
            lstTempCol[lastIndex] = lstTempCol[lastIndex].substring(0, temp);
        }

        lstMissingColumns = new ArrayList<String>();

        String sColTemp;
        for (String sTempColumn: lstTempCol) {
            sColTemp = sTempColumn.trim();
            // Definitions from the first piece containing "CONSTRAINT " onward are treated as
            // table constraints, not columns, and are skipped.
            if (sTempColumn.contains("CONSTRAINT ")) {
                break;
            }

            // The column name is the text before the first space; for example "nick TEXT" gives
            // "nick".
            temp = sColTemp.indexOf(' ');
            if (temp != -1) {
                sColTemp = sColTemp.substring(0, temp);
            }

            boolean bColExists = false;
            for (String sColName: oldColArr) {
                if (sColTemp.equals(sColName.trim())) {
                    bColExists = true;
                    break;
                }
            }
            if (!bColExists) {
                // The whole definition is added, not just the name, so the ALTER statement also
                // carries the type.
                lstMissingColumns.add(sTempColumn);
            }

        }
        cursor.close();

        return lstMissingColumns;

    }
	
	/**
	          内部方法，添加列	 
	 */
	private static void addColumns(SQLiteDatabase db, String tableName, List<String> lstColumns) {
		Logger.error(TAG, "alterTable: lstColumns size = " + (lstColumns != null ? lstColumns.size() : 0));
        // A null database, an empty table name, or a null or empty list makes this return without
        // changes.
        if (null == db || TextUtils.isEmpty(tableName)) {
            return;
        }

        if (lstColumns == null || lstColumns.size() <= 0) {
            return;
        }
        // add missing column
        for (String sColName: lstColumns) {
            // Produces statements such as "ALTER TABLE account ADD is_vip INTEGER", one per
            // missing column. A failing statement throws out of onUpgrade and skips the remaining
            // columns.
            String sAlterSQL = "ALTER TABLE " + tableName + " ADD " + sColName;
                  db.execSQL(sAlterSQL);
        }
		
	}
}
