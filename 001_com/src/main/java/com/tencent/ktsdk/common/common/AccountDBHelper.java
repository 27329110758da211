/*
 * Keeps one signed-in account in a single-row SQLite table and mirrors it in an in-memory
 * AccountInfo that the getters serve once it is loaded. On first use, getAccountInfo copies the
 * row into mAccountInfo. It decrypts four credential columns when reserved1 marks them encrypted,
 * then sets mHasSyncFromDB so later calls skip the database. saveAccountInfo validates the login
 * type and its credentials, writes through setAccountInfo, refreshes the memory copy and restarts
 * the expiry-check and token-refresh tasks. deleteAccount empties both stores; onUpgrade carries a
 * version 1 row into the version 2 layout.
 */
package com.tencent.ktsdk.common.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.report.AllLocalConfigMng;
import com.tencent.ktsdk.report.GUIDDESCoder;
import com.tencent.ktsdk.vipcharge.LoginExpireCheck;
import com.tencent.ktsdk.vipcharge.LoginTokenRefresh;

/**
 * Lazily created singleton. The public instance methods synchronize on the instance, so reads and
 * writes of mAccountInfo and mHasSyncFromDB happen under one lock.
 */
public class AccountDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "AccountDBHelper";

    private static final String DB_NAME = "tencentaccount.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a stored 1 triggers the
     * row migration in onUpgrade, any other older value recreates the table empty, and a newer
     * stored value goes to onDowngrade.
     */
    private static final int VERSION = 2;

    public static final String TABLE_NAME = "account";
    public static final String KEY_ID = "_id";
    public static final String KEY_OPENID = "open_id";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_NICK = "nick";
    /**
     * The column this name refers to exists only in the version 1 table; the version 2 schema uses
     * thd_account_id, so this key is read only by getAccountBaseInfoOnUpgrade.
     */
    public static final String KEY_THIRD_ACCOUNT_ID = "third_account_id";
    public static final String KEY_THIRD_ACCOUNT_NAME = "third_account_name";
    public static final String KEY_VIP_STARTTIME = "vip_starttime";
    public static final String KEY_VIP_ENDTIME = "vip_endtime";
    public static final String KEY_IS_VIP = "is_vip";
    public static final String KEY_MD5 = "md5";
    public static final String KEY_IS_EXPIRED = "is_expired";
    /**
     * Like KEY_THIRD_ACCOUNT_ID, these two names are absent from CREATE_TABLE and are read only
     * from the version 1 table during upgrade.
     */
    public static final String KEY_TencentVipLogO = "TencentVipLogo";
    public static final String KEY_TencentVipLogIN_TIMESTAMP = "TencentVipLogin_timestamp";
    public static final String KEY_IS_LOST = "is_lost";
    public static final String KEY_VIP_TICKET_NUM = "vip_ticket_num";

    //登录信息
    public static final String LOGIN_APPID = "appid";
    public static final String LOGIN_OPENID = "openid";
    public static final String LOGIN_ACCESS_TOKEN = "access_token";
    /**
     * One of these two markers is written to reserved1 on every save; getAccountInfo decrypts the
     * four credential columns only when it reads back LOGIN_COOKIE_ENCRYPT (case-insensitive).
     */
    public static final String LOGIN_COOKIE_ENCRYPT = "encrypt"; // cookie加密类型
    public static final String LOGIN_COOKIE_NOT_ENCRYPT = "notEncrypt"; // cookie非加密类型

    /**
     * The four kt_login values saveAccountInfo accepts; any other value is rejected before
     * writing. getAccountInfo starts the background tasks only for these four values.
     */
    public static final String LOGIN_QQ = "qq";
    public static final String LOGIN_VU = "vu";
    public static final String LOGIN_PH = "ph";
    public static final String LOGIN_WX = "wx";
    public static final String LOGIN_VUSERID = "vuserid";
    public static final String LOGIN_VUSESSION = "vusession";
    public static final String LOGIN_MAIN_LOGIN = "main_login";
    /**
     * Created once by getInstance with the SDK's application context.
     */
    private static AccountDBHelper s_DbHelper;
    private Context mContext;

    /**
     * Version 2 layout. The code keeps at most one row, because setAccountInfo updates every
     * existing row instead of inserting once any row is present. reserved1 holds the encryption
     * marker for open_id, access_token, vuserid and vusession.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " (" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_OPENID + " TEXT,"
            + KEY_ACCESS_TOKEN + " TEXT,"
            + "nick_encode TEXT,"
            + KEY_NICK + " TEXT," + "logo TEXT,"
            + "thd_account_name TEXT,"
            + "thd_account_id TEXT,"
            + "md5 TEXT,"
            + "kt_login TEXT,"
            + "vuserid TEXT,"
            + "vusession TEXT,"
            + "kt_userid TEXT,"
            + "main_login TEXT,"
            + "is_login TEXT,"
            + "is_expired TEXT,"
            + "timestamp INTEGER,"
            + "reserved1 TEXT,"
            + "reserved2 TEXT"
            + ");";

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**
     * Field initializers run before this body, so mAccountInfo already exists here; it is reset to
     * the logged-out defaults until the first read from the table.
     */
    public AccountDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        mContext = context;
        TVCommonLog.i(TAG, "### AccountDBHelper VERSION:" + VERSION + ", DB_NAME:" + DB_NAME);
        initAccountInfo(mAccountInfo);
    }

    /**
     * Cached copy of the stored row. It is handed out only as copies, so callers cannot change the
     * cache through a returned object.
     */
    private VipchargeInterface.AccountInfo mAccountInfo = new VipchargeInterface.AccountInfo();
    /**
     * False until the table has been read once, or until a save or delete has set the cache
     * directly; while false, every getter first calls getAccountInfo.
     */
    private boolean mHasSyncFromDB = false;

    /**
     * Copies field by field; strings are immutable, so sharing the references is enough. Does
     * nothing if either side is null.
     */
    private static void copyAccountInfo(VipchargeInterface.AccountInfo srcInfo,
            VipchargeInterface.AccountInfo dstInfo) {
        if (srcInfo == null || dstInfo == null) {
            return;
        }
        dstInfo.is_expired = srcInfo.is_expired;
        dstInfo.open_id = srcInfo.open_id;
        dstInfo.access_token = srcInfo.access_token;
        dstInfo.nick = srcInfo.nick;
        dstInfo.logo = srcInfo.logo;
        dstInfo.thd_account_id = srcInfo.thd_account_id;
        dstInfo.thd_account_name = srcInfo.thd_account_name;
        dstInfo.timestamp = srcInfo.timestamp;
        dstInfo.nick_encode = srcInfo.nick_encode;
        dstInfo.md5 = srcInfo.md5;
        dstInfo.kt_login = srcInfo.kt_login;
        dstInfo.vuserid = srcInfo.vuserid;
        dstInfo.vusession = srcInfo.vusession;
        dstInfo.kt_userid = srcInfo.kt_userid;
        dstInfo.main_login = srcInfo.main_login;
        dstInfo.is_login = srcInfo.is_login;
    }

    /**
     * Logged-out defaults: every text field is empty, is_login is "0", is_expired is "1",
     * nick_encode is "0" and timestamp is 0.
     */
    private void initAccountInfo(VipchargeInterface.AccountInfo account) {
        account.open_id = "";
        account.access_token = "";
        account.nick_encode = "0";
        account.nick = "";
        account.logo = "";
        account.thd_account_name = "";
        account.thd_account_id = "";
        account.md5 = "";
        account.kt_login = "";
        account.vuserid = "";
        account.vusession = "";
        account.kt_userid = "";
        account.main_login = "";
        account.is_login = "0";
        account.is_expired = "1";
        account.timestamp = 0;
    }

    /**
     * Masks access_token and vusession as "***" when they are non-empty, so those two values never
     * reach the log.
     */
    public static void printAccountInfo(VipchargeInterface.AccountInfo account) {
        if (account == null) {
            return;
        }
        TVCommonLog.i(TAG, "### AccountInfo print beging--------------------");
        TVCommonLog.i(TAG, "### open_id:" + account.open_id);
        TVCommonLog.i(TAG, "### access_token:" + (TextUtils.isEmpty(account.access_token) ? "" : "***"));
        TVCommonLog.i(TAG, "### nick:" + account.nick);
        TVCommonLog.i(TAG, "### logo:" + account.logo);
        TVCommonLog.i(TAG, "### thd_account_id:" + account.thd_account_id);
        TVCommonLog.i(TAG, "### thd_account_name:" + account.thd_account_name);
        TVCommonLog.i(TAG, "### kt_login:" + account.kt_login);
        TVCommonLog.i(TAG, "### vuserid:" + account.vuserid);
        TVCommonLog.i(TAG, "### vusession:" + (TextUtils.isEmpty(account.vusession) ? "" : "***"));
        TVCommonLog.i(TAG, "### kt_userid:" + account.kt_userid);
        TVCommonLog.i(TAG, "### main_login:" + account.main_login);
        TVCommonLog.i(TAG, "### is_login:" + account.is_login);
        TVCommonLog.i(TAG, "### is_expired:" + account.is_expired);
        TVCommonLog.i(TAG, "### nick_encode:" + account.nick_encode);
        TVCommonLog.i(TAG, "### md5:" + account.md5);
        TVCommonLog.i(TAG, "### timestamp:" + account.timestamp);
        TVCommonLog.i(TAG, "### AccountInfo print end-----------------------");
    }

    /**
     * Reads the first row using the version 1 column names and must run before the table is
     * dropped. Returns null when the table has no rows or when any read throws, for example on a
     * missing column. The cursor is closed in finally, including on the early return.
     */
    private VipchargeInterface.AccountBaseInfo getAccountBaseInfoOnUpgrade(SQLiteDatabase db) {
        if (db == null) {
            return null;
        }
        VipchargeInterface.AccountBaseInfo accountInfo = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                accountInfo = new VipchargeInterface.AccountBaseInfo();
                accountInfo.isExpired = cursor.getString(cursor.getColumnIndex(KEY_IS_EXPIRED));
                accountInfo.openId = cursor.getString(cursor.getColumnIndex(KEY_OPENID));
                accountInfo.accessToken = cursor.getString(cursor.getColumnIndex(KEY_ACCESS_TOKEN));
                accountInfo.nick = cursor.getString(cursor.getColumnIndex(KEY_NICK));
                accountInfo.face = cursor.getString(cursor.getColumnIndex(KEY_TencentVipLogO));
                accountInfo.thirdAccountId = cursor.getString(cursor.getColumnIndex(KEY_THIRD_ACCOUNT_ID));
                accountInfo.thirdAccountName = cursor.getString(cursor.getColumnIndex(KEY_THIRD_ACCOUNT_NAME));
                accountInfo.timestamp = cursor.getLong(cursor.getColumnIndex(KEY_TencentVipLogIN_TIMESTAMP));
                return accountInfo;
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "### getAccountBaseInfoOnUpgrade.Excption:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accountInfo;
    }

    /**
     * Needs both accessToken and openId, otherwise it returns null. Every converted account
     * becomes a LOGIN_QQ login with is_login "1"; fields the base info lacks, such as vuserid,
     * keep the empty defaults from initAccountInfo.
     */
    private VipchargeInterface.AccountInfo getAccountInfoFromBaseInfo(VipchargeInterface.AccountBaseInfo accountBaseInfo) {
        TVCommonLog.i(TAG, "### getAccountInfoFromBaseInfo.");
        if (accountBaseInfo == null
                || TextUtils.isEmpty(accountBaseInfo.accessToken)
                || TextUtils.isEmpty(accountBaseInfo.openId)) {
            TVCommonLog.e(TAG, "### accountBaseInfo err.");
            return null;
        }
        VipchargeInterface.AccountInfo accountInfo = new VipchargeInterface.AccountInfo();
        initAccountInfo(accountInfo);
        accountInfo.is_expired = accountBaseInfo.isExpired;
        accountInfo.is_login = "1";
        accountInfo.open_id = accountBaseInfo.openId;
        accountInfo.access_token = accountBaseInfo.accessToken;
        accountInfo.nick = accountBaseInfo.nick;
        accountInfo.logo = accountBaseInfo.face;
        accountInfo.thd_account_id = accountBaseInfo.thirdAccountId;
        accountInfo.thd_account_name = accountBaseInfo.thirdAccountName;
        accountInfo.timestamp = accountBaseInfo.timestamp;

        accountInfo.kt_login = LOGIN_QQ;
        accountInfo.main_login = LOGIN_QQ;
        return accountInfo;
    }

    /**
     * Returns a fresh object, so the result stays fixed even if the cache is later changed by a
     * save or delete.
     */
    private VipchargeInterface.AccountInfo getAccountInfoFromMem() {
        VipchargeInterface.AccountInfo accountInfo = new VipchargeInterface.AccountInfo();
        if (mAccountInfo != null) {
            copyAccountInfo(mAccountInfo, accountInfo);
        }
        return accountInfo;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * helper.
     */
    public static AccountDBHelper getInstance() {
        if (s_DbHelper == null) {
            synchronized (AccountDBHelper.class) {
                if (s_DbHelper == null) {
                    s_DbHelper = new AccountDBHelper(TvTencentSdk.getmInstance().getContext());
                }
            }
        }
        return s_DbHelper;
    }

    /**
     * Writes accInfo into the given open database but does not close it; the caller owns db.
     * Returns true on a successful update or on an insert whose row id is not -1.
     */
    private boolean setAccountInfo(SQLiteDatabase db, VipchargeInterface.AccountInfo accInfo) {
        if (db == null || accInfo == null) {
            return false;
        }
        boolean ok = false;
        ContentValues values = new ContentValues();
        values.put("nick_encode", accInfo.nick_encode);
        values.put("nick", accInfo.nick);
        values.put("logo", accInfo.logo);
        values.put("thd_account_name", accInfo.thd_account_name);
        values.put("thd_account_id", accInfo.thd_account_id);
        values.put("md5", accInfo.md5);
        values.put("kt_login", accInfo.kt_login);
        values.put("kt_userid", accInfo.kt_userid);
        values.put("main_login", accInfo.main_login);
        values.put("is_login", accInfo.is_login);
        values.put("is_expired", accInfo.is_expired);
        values.put("timestamp", accInfo.timestamp);

        // With the setting at 1, the four credential fields go through GUIDDESCoder.encryptData
        // and reserved1 becomes "encrypt"; otherwise they are stored as given with "notEncrypt".
        // getAccountInfo relies on this pairing when it chooses whether to decrypt.
        if (AllLocalConfigMng.LOGIN_COOKIE_SETTING == 1) {
            String Des_open_id = GUIDDESCoder.encryptData(accInfo.open_id);
            String Des_access_token = GUIDDESCoder.encryptData(accInfo.access_token);
            String Des_vuserid = GUIDDESCoder.encryptData(accInfo.vuserid);
            String Des_vusession = GUIDDESCoder.encryptData(accInfo.vusession);

            values.put("open_id", Des_open_id);
            values.put("access_token", Des_access_token);
            values.put("vuserid", Des_vuserid);
            values.put("vusession", Des_vusession);

            values.put("reserved1", LOGIN_COOKIE_ENCRYPT);

            TVCommonLog.i(TAG, "### setAccountInfo Des_open_id:" + Des_open_id);
            TVCommonLog.i(TAG, "### setAccountInfo Des_access_token:"
                    + (TextUtils.isEmpty(Des_access_token) ? "" : "***"));
            TVCommonLog.i(TAG, "### setAccountInfo Des_vuserid:" + Des_vuserid);
            TVCommonLog.i(TAG, "### setAccountInfo Des_vusession:"
                    + (TextUtils.isEmpty(Des_vusession) ? "" : "***"));
        } else {
            values.put("open_id", accInfo.open_id);
            values.put("access_token", accInfo.access_token);
            values.put("vuserid", accInfo.vuserid);
            values.put("vusession", accInfo.vusession);

            values.put("reserved1", LOGIN_COOKIE_NOT_ENCRYPT);
        }
        // The query only tests whether any row exists, which chooses between update and insert.
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                // A null where clause rewrites every row, which keeps the table at a single
                // account.
                int rows = db.update(TABLE_NAME, values, null, null);
                TVCommonLog.i(TAG, "### setAccountInfo.update, count = " + rows);
                ok = true;
            } else {
                long id = db.insert(TABLE_NAME, null, values);
                if (id == -1) {
                    TVCommonLog.e(TAG, "### setAccountInfo.insert failed");
                } else {
                    TVCommonLog.i(TAG, "### saveAccountInfo.insert OK");
                    ok = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ok;
    }

    /**
     * Removes all rows, clears the stored "wxappid" and resets the cache. mHasSyncFromDB is set to
     * true so getters return the empty defaults without reopening the database. The cookie and
     * play-user cleanup and the stopping of both background tasks run even when the database could
     * not be opened.
     */
    synchronized public void deleteAccount() {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            TVCommonLog.e(TAG, "deleteAccount: db is NULL");
        } else {
            int rows = db.delete(TABLE_NAME, null, null);
            TVCommonLog.i(TAG, "deleteAccount , count = " + rows);

            db.close();
            CommonShellAPI.setStringForKey("wxappid", "");
            initAccountInfo(mAccountInfo);
            mHasSyncFromDB = true;
        }

        try {
            CommonCookie.clearKtExtend();
            CommonShellAPI.getmInstance().clearPlayUserInfo();
            LoginExpireCheck.StopLoginExpireCheck();
            LoginTokenRefresh.StopLoginTokenRefresh();
        } catch (NoClassDefFoundError e) {
            TVCommonLog.e(TAG, "deleteAccount, ex: " + e.toString());
        }
    }

    /**
     * Same pattern as the other getters: load lazily through getAccountInfo, then map a null field
     * to "". That load may also start the refresh tasks. Example: on a fresh install with an empty
     * table, the first call caches the defaults and returns "".
     */
    synchronized public String getAccessToken() {
        if (!mHasSyncFromDB) {
            getAccountInfo();
        }
        if (mAccountInfo.access_token == null) {
            return "";
        }
        return mAccountInfo.access_token;
    }

    synchronized public String getKtLogin() {
        if (!mHasSyncFromDB) {
            getAccountInfo();
        }
        if (mAccountInfo.kt_login == null) {
            return "";
        }
        return mAccountInfo.kt_login;
    }

    synchronized public String getKtUserId() {
        if (!mHasSyncFromDB) {
            getAccountInfo();
        }
        if (mAccountInfo.kt_userid == null) {
            return "";
        }
        return mAccountInfo.kt_userid;
    }

    synchronized public String getMainLogin() {
        if (!mHasSyncFromDB) {
            getAccountInfo();
        }
        if (mAccountInfo.main_login == null) {
            return "";
        }
        return mAccountInfo.main_login;
    }

    synchronized public String getOpenId() {
        if (!mHasSyncFromDB) {
            getAccountInfo();
        }
        if (mAccountInfo.open_id == null) {
            return "";
        }
        return mAccountInfo.open_id;
    }

    /**
     * Goes through getAccountInfo, so after the first load it returns data from the in-memory
     * cache, not a new read. It returns null whenever getAccountInfo does, for example when the
     * database cannot be opened.
     */
    synchronized public VipchargeInterface.AccountBaseInfo getAccountInfoByDB() {
        TVCommonLog.i(TAG, "### getAccountInfoByDB");
        VipchargeInterface.AccountBaseInfo accountBaseInfo = null;
        VipchargeInterface.AccountInfo accountInfo = getAccountInfo();
        if (accountInfo != null) {
            accountBaseInfo = new VipchargeInterface.AccountBaseInfo();
            accountBaseInfo.isExpired = accountInfo.is_expired;
            accountBaseInfo.openId = accountInfo.open_id;
            accountBaseInfo.accessToken = accountInfo.access_token;
            accountBaseInfo.nick = accountInfo.nick;
            accountBaseInfo.face = accountInfo.logo;
            accountBaseInfo.thirdAccountId = accountInfo.thd_account_id;
            accountBaseInfo.thirdAccountName = accountInfo.thd_account_name;
            accountBaseInfo.timestamp = accountInfo.timestamp;
        }
        return accountBaseInfo;
    }

    /**
     * Served from the cache once it is synced. Otherwise, a present row overwrites mAccountInfo.
     * No rows resets the cache to defaults, and both of these cases mark it synced. If the cursor
     * is null or an exception is thrown, the method returns null and leaves the flag unchanged, so
     * the next call tries the database again.
     */
    synchronized public VipchargeInterface.AccountInfo getAccountInfo() {
        TVCommonLog.i(TAG, "### getAccountInfo");
        VipchargeInterface.AccountInfo accountInfo = null;

        if (mHasSyncFromDB) {
            TVCommonLog.i(TAG, "### getAccountInfo from mem");
            return getAccountInfoFromMem();
        }

        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            TVCommonLog.e(TAG, "### getAccountInfo: db is NULL");
            return null;
        }
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                mAccountInfo.is_expired = cursor.getString(cursor.getColumnIndex("is_expired"));
                mAccountInfo.open_id = cursor.getString(cursor.getColumnIndex("open_id"));
                mAccountInfo.access_token = cursor.getString(cursor.getColumnIndex("access_token"));
                mAccountInfo.nick = cursor.getString(cursor.getColumnIndex("nick"));
                mAccountInfo.logo = cursor.getString(cursor.getColumnIndex("logo"));
                mAccountInfo.thd_account_id = cursor.getString(cursor.getColumnIndex("thd_account_id"));
                mAccountInfo.thd_account_name = cursor.getString(cursor.getColumnIndex("thd_account_name"));
                mAccountInfo.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                mAccountInfo.nick_encode = cursor.getString(cursor.getColumnIndex("nick_encode"));
                mAccountInfo.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                mAccountInfo.kt_login = cursor.getString(cursor.getColumnIndex("kt_login"));
                mAccountInfo.vuserid = cursor.getString(cursor.getColumnIndex("vuserid"));
                mAccountInfo.vusession = cursor.getString(cursor.getColumnIndex("vusession"));
                mAccountInfo.kt_userid = cursor.getString(cursor.getColumnIndex("kt_userid"));
                mAccountInfo.main_login = cursor.getString(cursor.getColumnIndex("main_login"));
                mAccountInfo.is_login = cursor.getString(cursor.getColumnIndex("is_login"));
                String cookieStatus = cursor.getString(cursor.getColumnIndex("reserved1"));
                // Decryption depends only on the marker stored with the row, not on the current
                // LOGIN_COOKIE_SETTING, so rows written under either setting read back correctly.
                if (LOGIN_COOKIE_ENCRYPT.equalsIgnoreCase(cookieStatus)) {
                    mAccountInfo.open_id = GUIDDESCoder.decryptData(mAccountInfo.open_id);
                    mAccountInfo.access_token = GUIDDESCoder.decryptData(mAccountInfo.access_token);
                    mAccountInfo.vuserid = GUIDDESCoder.decryptData(mAccountInfo.vuserid);
                    mAccountInfo.vusession = GUIDDESCoder.decryptData(mAccountInfo.vusession);
                }
                mHasSyncFromDB = true;
                accountInfo = getAccountInfoFromMem();
            } else if (cursor != null) {
                if (cursor.getCount() == 0) {
                    mHasSyncFromDB = true;
                    initAccountInfo(mAccountInfo);
                    accountInfo = getAccountInfoFromMem();
                }
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "### getAccountInfo.Excption:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closes the database after every read from the table, so each later access reopens it
            // through the helper.
            db.close();
        }

        // Only reached on a database read, never on a cached read. For one of the four login types
        // it starts token refresh and expiry checking with the argument 60 * 1000 = 60000. If the
        // cursor was null, this test uses the kt_login value already cached.
        if (LOGIN_QQ.equalsIgnoreCase(mAccountInfo.kt_login)
                || LOGIN_VU.equalsIgnoreCase(mAccountInfo.kt_login)
                || LOGIN_PH.equalsIgnoreCase(mAccountInfo.kt_login)
                || LOGIN_WX.equalsIgnoreCase(mAccountInfo.kt_login)) {
            try {
                LoginTokenRefresh.StartLoginTokenRefresh();
                LoginExpireCheck.StartLoginExpireCheck(60 * 1000);
            } catch (NoClassDefFoundError e) {
                TVCommonLog.e(TAG, "getAccountInfo, ex: " + e.toString());
            }
        }

        return accountInfo;
    }

    synchronized public String getThdAccountId() {
        if (!mHasSyncFromDB) {
            getAccountInfo();
        }
        if (mAccountInfo.thd_account_id == null) {
            return "";
        }
        return mAccountInfo.thd_account_id;
    }

    synchronized public String getVuSession() {
        if (!mHasSyncFromDB) {
            getAccountInfo();
        }
        if (mAccountInfo.vusession == null) {
            return "";
        }
        return mAccountInfo.vusession;
    }

    synchronized public String getVuserId() {
        if (!mHasSyncFromDB) {
            getAccountInfo();
        }
        if (mAccountInfo.vuserid == null) {
            return "";
        }
        return mAccountInfo.vuserid;
    }

    /**
     * Converts open failures into a null return, which callers check for instead of catching
     * exceptions.
     */
    @Override
    synchronized public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = super.getReadableDatabase();
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getReadableDatabase, failed to open database: " + DB_NAME
                    + ", err: " + e.toString());
        }
        return sqLiteDatabase;
    }

    /**
     * If the superclass returns null, deletes the database file and tries once more, which loses
     * any stored account. Any exception is logged and yields null.
     */
    @Override
    synchronized public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = super.getWritableDatabase();
            if (sqLiteDatabase == null) {
                TVCommonLog.e(TAG, "getWritableDatabase failed, refresh it: " + DB_NAME);
                mContext.deleteDatabase(DB_NAME);
                sqLiteDatabase = super.getWritableDatabase();
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "failed to open database: " + DB_NAME + ", err: " + e.toString());
        }
        return sqLiteDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TVCommonLog.i(TAG, "### onCreate db");
        if (db instanceof SQLiteDatabase) {
            SQLiteDatabase sdb = db;
            sdb.execSQL(CREATE_TABLE);
        } else {
            db.execSQL(CREATE_TABLE);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TVCommonLog.i(TAG, "### onDowngrade: " + oldVersion + " to " + newVersion);

        if (db instanceof SQLiteDatabase) {
            SQLiteDatabase sdb = db;
            sdb.execSQL(DROP_TABLE);
        } else {
            db.execSQL(DROP_TABLE);
        }
        if (db instanceof SQLiteDatabase) {
            SQLiteDatabase sdb = db;
            sdb.execSQL(CREATE_TABLE);
        } else {
            db.execSQL(CREATE_TABLE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TVCommonLog.i(TAG, "### onUpgrade: " + oldVersion + " to " + newVersion);

        // 1 to 2
        if (1 == oldVersion && 2 == newVersion) {
            try {
                VipchargeInterface.AccountBaseInfo accountInfo = getAccountBaseInfoOnUpgrade(db);
                if (accountInfo != null) {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteDatabase sdb = (SQLiteDatabase) db;
                        sdb.execSQL(DROP_TABLE);
                    } else {
                        db.execSQL(DROP_TABLE);
                    }
                    if (db instanceof SQLiteDatabase) {
                        SQLiteDatabase sdb = (SQLiteDatabase) db;
                        sdb.execSQL(CREATE_TABLE);
                    } else {
                        db.execSQL(CREATE_TABLE);
                    }

                    VipchargeInterface.AccountInfo accInfo = getAccountInfoFromBaseInfo(accountInfo);
                    // The row is written through the database handed to this callback rather than
                    // through getWritableDatabase on the helper.
                    if (accInfo != null && setAccountInfo(db, accInfo)) {
                        TVCommonLog.i(TAG, "### onUpgrade change from v1 to v2 success.");
                        printAccountInfo(accInfo);
                    } else {
                        TVCommonLog.e(TAG, "### onUpgrade change from v1 to v2 failed.");
                    }
                } else {
                    if (db instanceof SQLiteDatabase) {
                        SQLiteDatabase sdb = (SQLiteDatabase) db;
                        sdb.execSQL(DROP_TABLE);
                    } else {
                        db.execSQL(DROP_TABLE);
                    }

                    if (db instanceof SQLiteDatabase) {
                        SQLiteDatabase sdb = (SQLiteDatabase) db;
                        sdb.execSQL(CREATE_TABLE);
                    } else {
                        db.execSQL(CREATE_TABLE);
                    }
                    TVCommonLog.i(TAG, "### onUpgrade change from v1 to v2 success, v1 no data.");
                }
            } catch (Exception e) {
                TVCommonLog.e(TAG, "### onUpgrade change from v1 to v2 failed:" + e.toString());
                if (db instanceof SQLiteDatabase) {
                    SQLiteDatabase sdb = (SQLiteDatabase) db;
                    sdb.execSQL(DROP_TABLE);
                } else {
                    db.execSQL(DROP_TABLE);
                }

                if (db instanceof SQLiteDatabase) {
                    SQLiteDatabase sdb = (SQLiteDatabase) db;
                    sdb.execSQL(CREATE_TABLE);
                } else {
                    db.execSQL(CREATE_TABLE);
                }
            }
        } else {
            if (db instanceof SQLiteDatabase) {
                SQLiteDatabase sdb = (SQLiteDatabase) db;
                sdb.execSQL(DROP_TABLE);
            } else {
                db.execSQL(DROP_TABLE);
            }

            if (db instanceof SQLiteDatabase) {
                SQLiteDatabase sdb = (SQLiteDatabase) db;
                sdb.execSQL(CREATE_TABLE);
            } else {
                db.execSQL(CREATE_TABLE);
            }
        }
    }

    // save account no md5
    synchronized public Boolean saveAccountInfo(final VipchargeInterface.AccountBaseInfo accountBaseInfo) {
        Boolean bRet = false;
        if (accountBaseInfo == null
                || TextUtils.isEmpty(accountBaseInfo.openId)
                || TextUtils.isEmpty(accountBaseInfo.accessToken)
                || accountBaseInfo.timestamp <= 0) {
            TVCommonLog.e(TAG, "### saveAccount: userinfo error");
            return false;
        }

        VipchargeInterface.AccountInfo accountInfo = getAccountInfoFromBaseInfo(accountBaseInfo);
        bRet = saveAccountInfo(accountInfo);
        if (!bRet) {
            TVCommonLog.e(TAG, "### saveAccountInfo1 failed.");
        }

        return bRet;
    }

    /**
     * kt_login must match one of the four types, ignoring case. qq and wx also need open_id and
     * access_token, while vu and ph need vuserid and vusession. Example: kt_login "PH" with
     * vuserid "a", vusession "b" and an empty open_id passes, because open_id is checked only for
     * qq and wx.
     */
    synchronized public Boolean saveAccountInfo(final VipchargeInterface.AccountInfo accountInfo) {
        Boolean bRet = false;
        if (accountInfo == null) {
            TVCommonLog.e(TAG, "### saveAccountInfo: info null.");
            return bRet;
        }
        if (!LOGIN_QQ.equalsIgnoreCase(accountInfo.kt_login)
                && !LOGIN_VU.equalsIgnoreCase(accountInfo.kt_login)
                && !LOGIN_PH.equalsIgnoreCase(accountInfo.kt_login)
                && !LOGIN_WX.equalsIgnoreCase(accountInfo.kt_login)) { // login err
            TVCommonLog.e(TAG, "### kt_login err:" + accountInfo.kt_login);
            return bRet;
        }

        if ((LOGIN_QQ.equalsIgnoreCase(accountInfo.kt_login) || LOGIN_WX.equalsIgnoreCase(accountInfo.kt_login))
                && (TextUtils.isEmpty(accountInfo.open_id)
                || TextUtils.isEmpty(accountInfo.access_token))) { // userinfo error
            TVCommonLog.e(TAG, "### saveAccountInfo: userinfo1 error.");
            return bRet;
        }

        if ((LOGIN_VU.equalsIgnoreCase(accountInfo.kt_login) || LOGIN_PH.equalsIgnoreCase(accountInfo.kt_login))
                && (TextUtils.isEmpty(accountInfo.vuserid)
                || TextUtils.isEmpty(accountInfo.vusession))) { // userinfo error
            TVCommonLog.e(TAG, "### saveAccountInfo: userinfo2 error.");
            return bRet;
        }

        // Fills a missing timestamp with the current epoch milliseconds. This changes the caller's
        // object as well as the stored row.
        if (accountInfo.timestamp <= 0) {
            accountInfo.timestamp = System.currentTimeMillis();
        }

        // save
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            TVCommonLog.e(TAG, "### saveAccountInfo getWritableDatabase err.");
        } else {
            bRet = setAccountInfo(db, accountInfo);
            db.close();
        }

        // The cache is updated only after a successful write, so a failed save leaves memory
        // matching the table. Stopping each task before starting it restarts any task that is
        // already running.
        if (bRet) {
            copyAccountInfo(accountInfo, mAccountInfo);
            mHasSyncFromDB = true;

            try {
                LoginExpireCheck.StopLoginExpireCheck();
                LoginExpireCheck.StartLoginExpireCheck(1000 * 60);
                LoginTokenRefresh.StopLoginTokenRefresh();
                LoginTokenRefresh.StartLoginTokenRefresh();
            } catch (NoClassDefFoundError e) {
                TVCommonLog.e(TAG, "saveAccountInfo, ex: " + e.toString());
            }
        }

        return bRet;
    }
}
