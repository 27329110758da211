/*
 * Stores users and media records in the users and medias tables that WeixinDbHelper creates,
 * through one shared instance holding a writable SQLiteDatabase. Every query and update catches
 * Throwable, logs it and calls reopenDatabase, then returns an empty, null or false result rather
 * than throwing. Most writes and several reads run inside the lock monitor. syncUsers calls
 * getAllUsers, updateUserBind and insertUser while holding it, and the nested entry into lock from
 * insertUser is allowed because Java monitors are reentrant.
 */
package app.weixin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvilin.base.util.StringUtil;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WeixinDao {

    /**
     * Process-wide instance, created by getInstance from the application context.
     */
    private static WeixinDao instance;
    private WeixinDbHelper helper;
    private SQLiteDatabase database;
    /**
     * Guards multi-step reads and writes. reopenDatabase synchronizes on the DAO itself, so the
     * two are separate monitors.
     */
    private final Object lock = new Object();
    private Context context;

    /**
     * If creating the helper or opening the database fails, the error is swallowed and database
     * stays null. Later calls then throw inside their try blocks and fall through to
     * reopenDatabase and a default result.
     */
    public WeixinDao(Context context) {
        try {
            this.context = context;
            helper = WeixinDbHelper.getInstance(context);
            if (helper != null) {
                database = helper.getWritableDatabase();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null while no instance exists and the context is null or restricted. Once an
     * instance is created, the same one is returned for any later context, including null.
     */
    public synchronized static WeixinDao getInstance(Context context) {
        if (instance == null && context != null) {
            if (!context.isRestricted()) {
                instance = new WeixinDao(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Rebuilds the connection only when the database file is missing. In that case the old handle
     * is closed and getWritableDatabase opens the file again, creating the tables through onCreate
     * when it is new. If the file exists, the current handle is kept.
     */
    private synchronized void reopenDatabase() {
        try {
            File dbFile = context.getDatabasePath("alvilin_weixin.db");
            if(dbFile == null || !dbFile.exists()) {
                if(database != null){
                    database.close();
                }
                if (helper == null) {
                    helper = WeixinDbHelper.getInstance(context);
                }
                if (helper != null) {
                    database = helper.getWritableDatabase();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row has this media_id, and false for an empty or null id without
     * querying. It takes no lock itself, so insertMedia calls it inside lock to keep the check and
     * the insert together.
     */
    public boolean hasMedia(String id) {

        if (StringUtil.isEmpty(id)) {
            return false;
        }

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM medias WHERE media_id =?", new String[]{id});
            cursor.moveToFirst();
            int mediaCount = cursor.getCount();
            cursor.close();
            return mediaCount != 0;
        } catch (Throwable e) {
            e.printStackTrace();
            reopenDatabase();
        }
        return false;
    }

    /**
     * Counts rows by loading every media row into a cursor; returns 0 on any error.
     */
    public int getMediaCount() {
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM medias", null);
            int mediaCount = cursor.getCount();
            cursor.close();
            return mediaCount;
        } catch (Throwable e) {
            e.printStackTrace();
            reopenDatabase();
        }
        return 0;
    }

    /**
     * Runs without lock, and syncUsers calls it while holding lock. On error it returns the rows
     * read before the failure, or an empty list.
     */
    public List<WeixinUser> getAllUsers() {

        List<WeixinUser> users = new ArrayList<>();

        try {
            Cursor cursor =
                    database.rawQuery("SELECT * FROM users", null);
            while (cursor.moveToNext()) {
                users.add(cursorToUser(cursor));
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            reopenDatabase();
        }

        return users;
    }

    /**
     * Returns only rows with bind_status 1, the value that updateUserBind writes for bound users.
     */
    public List<WeixinUser> getBoundUsers() {

        List<WeixinUser> users = new ArrayList<>();

        try {
            synchronized (lock) {
                Cursor cursor =
                        database.rawQuery("SELECT * FROM users WHERE bind_status = 1", null);
                while (cursor.moveToNext()) {
                    users.add(cursorToUser(cursor));
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            reopenDatabase();
        }

        return users;
    }

    /**
     * Returns false for null media, for a mediaId that is already stored, or on any SQL error.
     */
    public boolean insertMedia(WeixinMediaData media) {

        if (media == null) {
            return false;
        }

        synchronized (lock) {
            try {
                if (hasMedia(media.mediaId)) {
                    return false;
                }

                // Values are positional and must follow the medias column order in WeixinDbHelper:
                // media_id, media_type, weixin_id, device_id, create_time, media_url, media_path,
                // msg_id, expire.
                database.execSQL(
                        "INSERT INTO medias VALUES(?,?,?,?,?,?,?,?,?)",
                        new Object[] {
                                media.mediaId,
                                media.type,
                                media.openId,
                                media.id,
                                media.createTime,
                                media.picUrl,
                                media.savePath,
                                media.msgId,
                                Long.valueOf(media.expire)});
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                reopenDatabase();
            }
        }
        return false;
    }

    /**
     * Returns the first matching row mapped by cursorToMedia, or null when no row matches or the
     * query fails.
     */
    public WeixinMediaData getMedia(String id) {

        synchronized (lock) {
            try {
                Cursor cursor =
                        database.rawQuery("SELECT * FROM medias WHERE media_id = ?", new String[] {id});

                WeixinMediaData result = null;

                if (cursor != null && cursor.moveToFirst()) {
                    result = cursorToMedia(cursor);
                }

                cursor.close();
                return result;
            } catch (Throwable e) {
                e.printStackTrace();
                reopenDatabase();
            }
        }
        return null;
    }

    /**
     * Newest first by create_time. On error the list is partial or empty.
     */
    public List<WeixinMediaData> getAllMedia() {

        List<WeixinMediaData> medias = new ArrayList<>();

        try {
            synchronized (lock) {
                Cursor cursor =
                        database.rawQuery(
                                "SELECT * FROM medias ORDER BY create_time DESC", null);
                while (cursor.moveToNext()) {
                    medias.add(cursorToMedia(cursor));
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            reopenDatabase();
        }

        return medias;
    }

    /**
     * Returns true whenever the update does not throw, even when no row has that id.
     */
    public boolean updateMediaPath(String id, String path) {

        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                values.put("media_path", path);
                database.update("medias", values, "media_id = ?", new String[] { id });
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                reopenDatabase();
            }
        }
        return false;
    }

    /**
     * Maps columns by name, so column order in the query does not matter. The nickname column is
     * named nike_name in the schema.
     */
    private WeixinUser cursorToUser(Cursor cursor) {
        WeixinUser user = new WeixinUser();
        if (cursor != null) {
            user.openId = cursor.getString(cursor.getColumnIndex("open_id"));
            user.nickName = cursor.getString(cursor.getColumnIndex("nike_name"));
            user.headImg = cursor.getString(cursor.getColumnIndex("user_img"));
            user.bindState = cursor.getInt(cursor.getColumnIndex("bind_status"));
        }
        return user;
    }

    /**
     * Inserts user.bindState as given. A duplicate open_id violates the primary key, which throws,
     * so the method returns false.
     */
    public boolean insertUser(WeixinUser user) {

        if (user == null) {
            return false;
        }

        synchronized (lock) {
            try {
                database.execSQL("INSERT INTO users VALUES(?,?,?,?)",
                        new Object[] { user.openId, user.nickName, user.headImg, user.bindState });
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                reopenDatabase();
            }
        }
        return false;
    }

    /**
     *
     * @param openId
     * @param set true: 绑定; false: 去掉绑定
     * @return true: 更新成功
     */
    public boolean updateUserBind(String openId, boolean set, WeixinUser user) {

        // Without a user, only bind_status changes; with one, the nickname and image are
        // overwritten too. Returns true whenever no exception occurs, whether or not openId
        // matched a row, and takes no lock of its own.
        try {
            ContentValues values = new ContentValues();
            if (user != null) {
                values.put("nike_name", user.nickName);
                values.put("user_img", user.headImg);
            }
            int bindStatus = set ? 1 : 0;
            values.put("bind_status", bindStatus);
            database.update("users", values, "open_id = ?", new String[] { openId});
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            reopenDatabase();
        }

        return false;
    }

    /**
     * Reconciles the stored users with a fresh list in two passes under lock. Example: stored A
     * (bound) and B (unbound), incoming B and C. Pass one unbinds A and binds B with the incoming
     * profile. Pass two binds B again, because the snapshot still shows 0, and inserts C with its
     * own bindState.
     */
    public void syncUsers(List<WeixinUser> users) {

        if (users == null) {
            return;
        }

        synchronized (lock) {
            // 重新从数据库加载一遍，以在考虑用户绑定状态的情况下全面比较
            List<WeixinUser> savedUsers = getAllUsers();

            // Pass one: stored users missing from the new list lose their binding, and matched
            // unbound users are bound and refreshed.
            for (int i = 0; i < savedUsers.size(); i++) {
                WeixinUser sav = savedUsers.get(i);
                boolean found = false;
                for (int j = 0; j < users.size(); j++) {
                    WeixinUser use = users.get(j);
                    if (sav.openId.equals(use.openId)) {
                        found = true;
                        if (sav.bindState == 0) {
                            // 绑定
                            updateUserBind(sav.openId, true, users.get(j));
                        }
                        break;
                    }
                }

                if (!found && sav.bindState == 1) {
                    // 去掉绑定
                    updateUserBind(sav.openId, false, null);
                }
            }

            // Pass two: incoming users with no stored row are inserted.
            for (int i = 0; i < users.size(); i++) {
                WeixinUser use = users.get(i);
                boolean found = false;
                for (int j = 0; j < savedUsers.size(); j++) {
                    WeixinUser sav = savedUsers.get(j);
                    if (use.openId.equals(sav.openId)) {
                        found = true;

                        if (savedUsers.get(j).bindState == 0) {
                            // 绑定
                            updateUserBind(use.openId, true, use);
                        }

                        break;
                    }
                }

                if (!found) {
                    insertUser(use);
                }
            }
        }
    }

    /**
     * Deletes the rows with that media_id. Nothing happens when none match, and errors are only
     * logged.
     */
    public void deleteMedia(String id) {

        synchronized (lock) {
            try {
                database.delete("medias", "media_id = ?", new String[]{id});
            } catch (Throwable e) {
                e.printStackTrace();
                reopenDatabase();
            }
        }
    }

    /**
     * Clears the medias table and leaves users untouched. Returns false only when the delete
     * throws.
     */
    public boolean deleteAllMedia() {

        synchronized (lock) {
            try {
                database.delete("medias", null, null);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                reopenDatabase();
            }
        }
        return false;
    }

    /**
     * Reverses the insert mapping, so these column names must match WeixinDbHelper; for example,
     * weixin_id fills openId and device_id fills id.
     */
    private WeixinMediaData cursorToMedia(Cursor cursor) {
        WeixinMediaData media = new WeixinMediaData();
        if (cursor != null) {
            media.mediaId = cursor.getString(cursor.getColumnIndex("media_id"));
            media.type = cursor.getString(cursor.getColumnIndex("media_type"));
            media.openId = cursor.getString(cursor.getColumnIndex("weixin_id"));
            media.id = cursor.getString(cursor.getColumnIndex("device_id"));
            media.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            media.picUrl = cursor.getString(cursor.getColumnIndex("media_url"));
            media.savePath = cursor.getString(cursor.getColumnIndex("media_path"));
            media.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            media.expire = cursor.getLong(cursor.getColumnIndex("expire"));
        }
        return media;
    }
}
