/*
 * Keeps process-wide identity and session values used when building reported events, each held in
 * a static field and mostly filled lazily from the app manifest, package info, system settings,
 * the telephony service, StatPreferences, MidService or the SqliteDao user table. init fills
 * whatever is still empty and reconciles the stored user record, moving the user type from
 * NEW_USER or UPGRADE_USER to OLD_USER once 24 hours have passed since that type began. getSi,
 * beginPage and resetSi share sessionId and lastAliveTimestamp, and whenever one of them starts a
 * session it sends a SessionEnv JSON event through StatServiceImpl. Setters let callers override
 * the cached key, channel, custom id, data timestamp and qq value.
 */
package com.tencent.odk.client.repository;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.mid.api.MidService;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.dao.SqliteDao;
import com.tencent.odk.client.repository.vo.UserInfo;
import com.tencent.odk.client.service.event.SessionEnv;
import com.tencent.odk.client.service.impl.StatServiceImpl;
import com.tencent.odk.client.store.OmgIdItem;
import com.tencent.odk.client.store.UnifiedStorage;
import com.tencent.odk.client.utils.ODKLog;
import com.tencent.odk.client.utils.StatPreferences;

import java.util.Random;

/**
 * 数据获取类
 */
public class UserRepository {

    /**
     * Preference key under which getCui looks for a saved custom user id.
     */
    private static final String CUSTOM_UID = "MTA_CUSTOM_UID";

    private static String appKey = "";
    private static String userId = "";
	/**
	 * Zero means no session has started yet; getSi starts one on its first call, while beginPage
	 * and resetSi replace it.
	 */
	private static long sessionId = 0;
	/**
	 * Wall-clock milliseconds of the latest getSi, beginPage or resetSi call; beginPage measures
	 * the session timeout against it, so at its initial 0 the first beginPage always opens a new
	 * session.
	 */
	private static long lastAliveTimestamp = 0;
	/**
	 * Milliseconds at which the current userType took effect; a type other than OLD_USER is
	 * promoted to OLD_USER once more than 86,400,000 ms (24 hours) have passed since this moment.
	 */
	private static long currentUserTypeBeginTime = 0;
    /**
     * In-memory event counter; zero or below means it has not yet been loaded from the
     * ODK_EVENT_INDEX preference.
     */
    private static long idx = 0;
    private static String customUid = "";
    /**
     * Starts as OLD_USER and keeps that value until init reads or creates the stored user record.
     */
    private static int userType = 1;
    private static String appVersion = "";
    private static long dataTimestamp;
    private static String channel = "";
	private static String mid = "";
	private static String buildId = "";
	private static String qq = "";

	/**
	 * sAndroidId
	 */
	private static volatile String sAndroidId="";

    public static final int NEW_USER = 0;
    public static final int OLD_USER = 1;
    public static final int UPGRADE_USER = 2;
    /**
     * Preference key that getCh checks for a saved channel before falling back to the manifest
     * meta-data.
     */
    private static String CHANNEL = "mta_channel";


    /**
     * UserRepository 初始化
     * @param context
     */
    public static void init(Context context) {
        // Each step below fetches a value only when its cached field is empty, so repeated init
        // calls only fill what is still missing.
        if (TextUtils.isEmpty(mid)) {
            mid = MidService.getMid(context);
        }

        if (TextUtils.isEmpty(appKey)) {
            appKey = getAppKey(context);
        }

        if (TextUtils.isEmpty(appVersion)) {
            appVersion = getAppVersion(context);
        }

        if (TextUtils.isEmpty(channel)) {
            channel = getInstallChannel(context);
        }

        // With no stored row a new NEW_USER row is inserted; otherwise the stored id, type and
        // start time are restored and then adjusted for a version change and for the 24-hour
        // promotion.
        if (TextUtils.isEmpty(userId)) {
            UserInfo storedUser = SqliteDao.getInstance(context).queryUser(context);
            String currentVersion = getAppVersion(context);
            if (storedUser == null) {
                // The id is the telephony device id when readable, otherwise a random decimal
                // string; inserting it lets later launches reuse the same id.
                userId = getUserId(context);
                userType = NEW_USER;
                currentUserTypeBeginTime = System.currentTimeMillis();
                UserInfo info = new UserInfo(userId, userType, currentVersion, currentUserTypeBeginTime);
                SqliteDao.getInstance(context).insertUser(context, info);
            } else {
                userId = storedUser.getUid();
                userType = storedUser.getUserType();
                currentUserTypeBeginTime = storedUser.getTs();
                // A stored version that differs from the installed one, for example "1.0" stored
                // and "1.1" installed, marks an upgrade and restarts the type clock at now, so the
                // promotion check just below cannot fire on this same call.
                if (!TextUtils.equals(currentVersion, storedUser.getAppVersion())) {
                    userType = UPGRADE_USER;
                    currentUserTypeBeginTime = System.currentTimeMillis();
                    storedUser.setUserType(userType);
                    storedUser.setAppVersion(currentVersion);
                    storedUser.setTs(currentUserTypeBeginTime);
                    SqliteDao.getInstance(context).updateUser(context, storedUser);
                }
                long currentTime = System.currentTimeMillis();
                if (userType != OLD_USER) {
                    // Example: a row stored as NEW_USER at time T and read at T + 90,000,000 ms
                    // gives 90,000,000 > 86,400,000, so the user becomes OLD_USER and the row is
                    // rewritten with the new start time.
                    if (currentTime - currentUserTypeBeginTime > 24 * 3600 * 1000) {
                        userType = OLD_USER;
                        currentUserTypeBeginTime = System.currentTimeMillis();
                        storedUser.setUserType(userType);
                        storedUser.setTs(currentUserTypeBeginTime);
                        SqliteDao.getInstance(context).updateUser(context, storedUser);
                    }
                }
            }
        }
        if (TextUtils.isEmpty(sAndroidId)){
            sAndroidId = getAndroidId(context);
        }
    }

    public static String getAndroidId(Context context){
        // Once a non-empty id is cached, system settings are not queried again.
        if (!TextUtils.isEmpty(sAndroidId)) {
	        return sAndroidId;
        }

        String ret = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (!TextUtils.isEmpty(ret)){
            sAndroidId = ret;
        }
        return sAndroidId;
    }

    /**
     * 获取下一个事件index
     * @param context
     * @return
     */
    public static long getNextIdx(Context context) {
        // Indices are reserved in blocks of 1000: the preference holds the start of the next
        // unused block, so a restart resumes past every index already handed out. Example: the
        // first call reads 5000, stores 6000 and returns 5001; later calls return 5002 to 6000,
        // and the call after that sees idx 6000, stores 7000 and returns 6001.
        if (idx > 0) {
            if ((idx % 1000) == 0) {
                try {
                    // Once idx reaches 2147383647 the stored checkpoint falls back to 0, while the
                    // in-memory counter keeps increasing.
                    long newIdx = (idx < 2147383647L) ? (idx + 1000) : 0;
                    StatPreferences.putLong(context, "ODK_EVENT_INDEX", newIdx);
                } catch (Throwable t) {
                    ODKLog.e(t.getMessage(), t);
                }
            }
        } else {
            // The first call in a process loads the saved checkpoint (0 when none exists) and
            // immediately reserves the following block of 1000.
            idx = StatPreferences.getLong(context, "ODK_EVENT_INDEX", 0);
            StatPreferences.putLong(context, "ODK_EVENT_INDEX", idx + 1000);
        }
        return ++idx;
    }

    /**
     * 获取ky
     * @param context
     * @return
     */
    public static String getKy(Context context) {
        // getAppKey returns null when the key is missing, and TextUtils.isEmpty treats null as
        // empty, so each call retries the manifest until a key is found or set with setKy.
        if (TextUtils.isEmpty(appKey)) {
            appKey = getAppKey(context);
        }
        return appKey;
    }

    /**
     * 获取ui
     * @param context
     * @return
     */
    public static String getUi(Context context) {
        // An id produced here is only cached in memory; unlike init, nothing is written to the
        // user table.
        if (TextUtils.isEmpty(userId)) {
            userId = getUserId(context);
        }

        return userId;
    }

    /**
     * 获取session_id
     * @param context
     * @return
     */
    public static long getSi(Context context) {
        long currentTime = System.currentTimeMillis();
        // Applies the same 24-hour promotion as init, but writes a new UserInfo built from the
        // cached userId and appVersion instead of updating a stored row.
        if (userType != OLD_USER) {
            if (currentTime - currentUserTypeBeginTime > 24 * 3600 * 1000) {
                userType = OLD_USER;
                currentUserTypeBeginTime = currentTime;
                UserInfo info = new UserInfo(userId, userType, appVersion, currentTime);
                SqliteDao.getInstance(context).updateUser(context, info);
            }
        }
        // With no session yet, a new id is created and announced with a SessionEnv event before
        // returning; otherwise only the alive timestamp is refreshed, and no timeout is checked
        // here.
        if (sessionId == 0) {
            lastAliveTimestamp = currentTime;
            // A Random seeded with the current millisecond yields an id from 0 to
            // Integer.MAX_VALUE - 1.
            sessionId = new Random(currentTime).nextInt(Integer.MAX_VALUE);
            String sessionEnv = new SessionEnv(context, sessionId).toJSONString();
			StatServiceImpl.getInstance(context).sendEvent(context, sessionEnv);
            return sessionId;
        }
        lastAliveTimestamp = currentTime;
        return sessionId;
    }

	/**
	 * 获取session_id
	 * @param context
	 * @return
	 */
	public static long beginPage(Context context) {
		try {
			long currentTime = System.currentTimeMillis();
			// Starts a new session when the gap since the last activity exceeds the configured
			// timeout. Example: with a 30,000 ms timeout, last activity at 100,000 and now
			// 140,000, the 40,000 ms gap opens a new session; at now 120,000 only the alive
			// timestamp moves.
			if (currentTime - lastAliveTimestamp > StatConfig.getSessionTimoutMillis()){
				lastAliveTimestamp = currentTime;
				sessionId = new Random(currentTime).nextInt(Integer.MAX_VALUE);
				String sessionEnv = new SessionEnv(context, sessionId).toJSONString();
				StatServiceImpl.getInstance(context).sendEvent(context, sessionEnv);
			} else {
				lastAliveTimestamp = currentTime;
			}
		} catch (Throwable t) {
			// Any failure is logged and the method still returns whatever sessionId holds at that
			// point.
			ODKLog.e(t.getMessage(), t);
		}
		return sessionId;
	}

	/**
	 * 获取session_id
	 * @param context
	 * @return
	 */
	public static long resetSi(Context context) {
		// Unlike beginPage, always opens a new session and sends its SessionEnv event regardless
		// of elapsed time.
		long currentTime = System.currentTimeMillis();
		lastAliveTimestamp = currentTime;
		sessionId = new Random(currentTime).nextInt(Integer.MAX_VALUE);
		String sessionEnv = new SessionEnv(context, sessionId).toJSONString();
		StatServiceImpl.getInstance(context).sendEvent(context, sessionEnv);
		return sessionId;
	}

    /**
     * 从本地获取用户自定义ui
     * @param context
     * @return
     */
    public static String getCui(Context context) {
        // The saved value is read only while the cache is empty; a ClassCastException from the
        // read is logged and leaves the cache unchanged.
        if (TextUtils.isEmpty(customUid)) {
	        try {
		        customUid = StatPreferences.getString(context, CUSTOM_UID, "");
	        } catch (ClassCastException e){
		        ODKLog.e(e.getMessage(), e);
	        }
        }
        return customUid;
    }

    /**
     * 获取用户类型
     * @param context
     * @return
     */
    public static int getUt(Context context) {
        // Returns the cached type without consulting the database, so it reflects init or the last
        // getSi promotion; the context is not used.
        return userType;
    }

    /**
     * 获取app版本
     * @param context
     * @return
     */
    public static String getAv(Context context) {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = getAppVersion(context);
        }
        return appVersion;
    }

    /**
     * 获取安装渠道
     * @param context
     * @return
     */
    public static String getCh(Context context) {
        // Looks up the channel in order: cache, the mta_channel preference, then the
        // InstallChannel manifest meta-data; when all are empty it logs a warning and returns the
        // empty value.
        if (TextUtils.isEmpty(channel)) {
            channel = StatPreferences.getString(context, CHANNEL, "");
        }
        if (TextUtils.isEmpty(channel)) {
            channel = getInstallChannel(context);
        }
        if (TextUtils.isEmpty(channel)) {
            ODKLog.w("installChannel can not be null or empty, please read Developer's Guide first!");
        }
        return channel;
    }

    /**
     * 获取data_timestamp
     * @param context
     * @return
     */
    public static long getDts(Context context) {
        // Stays 0 until setDts is called.
        return dataTimestamp;
    }

    /**
     * 获取mid
     * @param context
     * @return
     */
    public static String getMid(Context context) {
        if (TextUtils.isEmpty(mid)) {
            mid = MidService.getMid(context);
        }
        return mid;
    }


    /**
	 * 获取Build.ID
	 * @param context
	 * @return
    */
	public static final String getId(Context context){
		// Reads Build.ID afresh on every call and also stores it in buildId.
		buildId = Build.ID;
		return buildId;
	}

    /**
     * Setters overwrite the cached values directly; setting an empty key or channel makes the next
     * getKy or getCh look it up again.
     */
    public static final void setKy(String key) {
        appKey = key;
    }

    public static final void setCui(String cui) {
        customUid = cui;
    }

    public static final void setCh(String ch) {
        channel = ch;
    }

    public static final void setDts(long dts) {
        dataTimestamp = dts;
    }

    public static final String getQq(Context context) {
        return qq;
    }

    public static final void setQq(String qqAct) {
        qq = qqAct;
    }

    private static String getAppKey(Context context) {
        // Reads the TA_APPKEY manifest meta-data and caches it in appKey on success; a missing
        // entry, a missing meta-data bundle or any other exception is logged and yields null.
        try {
            ApplicationInfo ai = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                Bundle bundle = ai.metaData;
                String appKey = bundle.getString("TA_APPKEY");
                if (null == appKey) {
                    ODKLog.i("Could not read APPKEY meta-data from AndroidManifest.xml");
                } else {
                    UserRepository.appKey = appKey;
                    return appKey;
                }

            }
        } catch (Throwable t) {
            ODKLog.i("Could not read APPKEY meta-data from AndroidManifest.xml");
        }
        return null;
    }

    private static String getUserId(Context context) {
        // Without a device id the result is a random non-negative int written in decimal, for
        // example "184467".
        String id = getDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            Random random = new Random();
            String RandomString = Integer.toString(random.nextInt(Integer.MAX_VALUE));
            return RandomString;
        }
        return id;
    }

    private static String getDeviceId(Context context) {
        try {
            // The device id is read only when READ_PHONE_STATE is granted; a null id, a denied
            // permission or any exception yields null.
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String id = tm.getDeviceId();
                if (null != id) {
                    return id;
                }
            } else {
                ODKLog.e("Could not get permission of android.permission.READ_PHONE_STATE");
            }
        } catch (Throwable t) {
            ODKLog.e("get device id error", t);
        }
        return null;
    }

    private static boolean checkPermission(Context context, String permission) {
        // True only when the package manager reports the permission granted to this package; an
        // exception counts as not granted.
        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (PackageManager.PERMISSION_GRANTED ==
                    packageManager.checkPermission(permission, context.getPackageName())) {
                result = true;
            }

        } catch (Throwable t) {
            ODKLog.e("checkPermission error", t);
        }
        return result;
    }


    private static String getAppVersion(Context context) {
        String version;
        // Returns the package versionName, or the empty string if the package lookup throws.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Throwable t) {
            ODKLog.e(t.getMessage(), t);
            version = "";
        }
        return version;
    }

    private static String getInstallChannel(Context context) {
        String installChannelStr = "";
        try {
            ApplicationInfo ai = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                Bundle bundle = ai.metaData;
                // Bundle.get is used rather than getString so a numeric meta-data value is also
                // accepted and turned into text by toString; a missing entry or any exception
                // leaves the result empty.
                Object installChannel = bundle.get("InstallChannel");
                if (null == installChannel) {
                    ODKLog.w("Could not read InstallChannel meta-data from AndroidManifest.xml");
                } else {
                    installChannelStr = installChannel.toString();
                }

            }
        } catch (Throwable t) {
            ODKLog.e("Could not read InstallChannel meta-data from AndroidManifest.xml");
        }
        return installChannelStr;
    }

	public static String getOmgId(Context ctx) {
		// Returns the id of the entry read as type 0, or the empty string when no entry exists.
		UnifiedStorage storage = UnifiedStorage.getInstance(ctx);
		// 0: mid 类型
		OmgIdItem item = storage.readMidEntity(0);
		String omgId = "";
		if (item != null) {
			omgId = item.id;
		}
		return omgId;
	}

	public static String getOmgBizId(Context ctx) {
		// Same lookup with type 1; the empty string means no entry was found.
		UnifiedStorage storage = UnifiedStorage.getInstance(ctx);
		// 1: bid 类型
		OmgIdItem item = storage.readMidEntity(1);
		String bidValue = "";
		if (item != null) {
			bidValue = item.id;
		}
		return bidValue;
	}
}
