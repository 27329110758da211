package com.tencent.odk.client.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.odk.client.repository.vo.UserInfo;
import com.tencent.odk.client.service.report.StatCore;
import com.tencent.odk.client.utils.OdkLogger;

import java.util.Random;

/**
 * App and user identity sent with every event. App key and channel come from StatConfig, else
 * from the manifest meta-data "TA_APPKEY" and "InstallChannel". The user is stored through
 * StatCore: new (type 0) on first start, upgraded (2) when the app version changes, old (1) once
 * more than a day has passed in either.
 */
public class AppInfo {

    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    private static volatile String appKey;
    private static volatile String installChannel;
    private static volatile String customUserId;
    private static volatile String account;
    private static volatile String userId = "";
    private static volatile int userType = 0;

    public static void init(Context context) {
        StatCore core = StatCore.getInstance(context);
        UserInfo user = core.queryUser();
        String av = getAppVersion(context);
        long now = System.currentTimeMillis();
        if (user == null) {
            user = new UserInfo(newUserId(context), 0, av, now, false);
            core.saveUser(user);
        } else if (!TextUtils.equals(av, user.getAv())) {
            user = new UserInfo(user.getUid(), 2, av, now, user.getUsi());
            core.saveUser(user);
        } else if (user.getUt() != 1 && now - user.getTs() > DAY_MILLIS) {
            user = new UserInfo(user.getUid(), 1, av, now, user.getUsi());
            core.saveUser(user);
        }
        userId = user.getUid();
        userType = user.getUt();
    }

    private static String newUserId(Context context) {
        String id = getImei(context);
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId(context);
        }
        if (TextUtils.isEmpty(id)) {
            id = Integer.toString(new Random().nextInt(Integer.MAX_VALUE));
        }
        return id;
    }

    public static String getUserId(Context context) {
        return userId;
    }

    public static int getUserType() {
        return userType;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppKey(Context context) {
        if (TextUtils.isEmpty(appKey)) {
            appKey = getMetaData(context, "TA_APPKEY");
        }
        return appKey;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static String getInstallChannel(Context context) {
        if (TextUtils.isEmpty(installChannel)) {
            installChannel = getMetaData(context, "InstallChannel");
        }
        return installChannel;
    }

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Object value = bundle == null ? null : bundle.get(name);
            if (value != null) {
                return value.toString();
            }
        } catch (Throwable t) {
            OdkLogger.logWarnWithThrowable("read meta-data " + name, t);
        }
        OdkLogger.logWarn("Could not read " + name + " meta-data from AndroidManifest.xml");
        return null;
    }

    public static void setCustomUserId(String id) {
        customUserId = id;
    }

    public static String getCustomUserId(Context context) {
        return customUserId;
    }

    public static void setAccount(String qq) {
        account = qq;
    }

    public static String getAccount() {
        return account;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable t) {
            OdkLogger.logWarnWithThrowable("getAppVersion", t);
            return "";
        }
    }

    public static String getSdkVersion(Context context) {
        return "5.1.9.017";
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The telephony device id, or "" without READ_PHONE_STATE or when it can't be read.
     */
    public static String getImei(Context context) {
        try {
            if (DeviceInfo.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String id = tm.getDeviceId();
                if (id != null) {
                    return id;
                }
            }
        } catch (Throwable t) {
            OdkLogger.logWarnWithThrowable("getImei", t);
        }
        return "";
    }

    /**
     * The OMG id and its business id, read from the "odk_omgid" preferences; "" until stored
     * there. The MID is the OMG id.
     */
    public static String getOmgId(Context context) {
        return omgIdPrefs(context).getString("omgid", "");
    }

    public static String getSecondaryOmgId(Context context) {
        return omgIdPrefs(context).getString("omgbizid", "");
    }

    public static String getMid(Context context) {
        return getOmgId(context);
    }

    private static SharedPreferences omgIdPrefs(Context context) {
        return context.getSharedPreferences("odk_omgid", Context.MODE_PRIVATE);
    }
}
