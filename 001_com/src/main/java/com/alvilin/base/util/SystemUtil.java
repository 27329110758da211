package com.alvilin.base.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.mcxiaoke.packer.helper.PackerNg;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class SystemUtil {
    private static final String TAG = "SystemUtil";
    private static final String KEY_INSTALL_CHANNEL = "installChannel";
    public static final String KEY_MULTI_PROCESS = "multi_process_list";
    public static final String KEY_LAST_MODIFY = "last_modify_list";

    private static String sInstallChannel;
    public static boolean sNeedKillProcess = false;

    public static final int NETWORK_NULL = -1;
    /**
     * One shared thread instance persists whatever sInstallChannel holds at the moment it runs
     * into the default preferences, so the field must be set before start() is called.
     */
    private static Thread putInstallChannelthread = new Thread() {
        @Override
        public void run() {
            PreferenceManager.getDefaultSharedPreferences(ApplicationInfo.getContext()).edit().putString(KEY_INSTALL_CHANNEL, sInstallChannel).apply();
        }
    };

    /**
     * 发送广播隐藏状态栏
     */
    public static void broadcastToHideStatusBar(Context context, boolean enable) {
        // Both broadcasts are sticky, so receivers registered later still get the last value. The
        // first one always carries run=true whatever enable is. Only the second carries enable.
        Intent intent = new Intent("HideBarReceiver");
        Bundle bBundle1 = new Bundle();
        bBundle1.putInt("methodToShowBar", 1);
        bBundle1.putBoolean("run", true);
        intent.putExtras(bBundle1);
        context.sendStickyBroadcast(intent);

        Intent intentTwo = new Intent("HideStatusBar");
        Bundle bBundle2 = new Bundle();
        bBundle2.putBoolean("show_hide", enable);
        intentTwo.putExtras(bBundle2);
        context.sendStickyBroadcast(intentTwo);
    }

    /**
     * 在本包下寻找一个合适的Activity
     */
    private static boolean findSuitIntent(Context mContext, Intent intent) {
        List<ResolveInfo> rList = mContext.getPackageManager()
                .queryIntentActivities(intent, 0);
        if (rList == null || rList.size() == 0) {
            LogUtil.i(TAG, "can't find activities for intent: " + intent);

            return false;
        }
        // A single match is returned as usable without pinning the intent to a class.
        if (rList.size() == 1) {
            return true;
        }

        String inPackage = mContext.getPackageName();
        for (int i = rList.size() - 1; i >= 0; i--) {
            if (inPackage.equals(rList.get(i).activityInfo.packageName)) {
                // With several matches, the action is cleared and the caller's intent becomes
                // explicit to the matching activity in this package. The scan runs from the end,
                // so the last such entry in the list wins. If none of the matches is in this
                // package, true is returned with the intent untouched.
                intent.setAction(null);
                intent.setClassName(rList.get(i).activityInfo.packageName, rList.get(i).activityInfo.name);
                return true;
            }
        }
        return true;
    }

    /**
     * 获取5.0以下系统的运行在栈顶的进程的包名
     */
    private static List<String> getActivePackagesCompat(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        // No tasks yields an empty list, never null.
        if (taskInfo == null || taskInfo.isEmpty()) {
            return new ArrayList<String>();
        }
        final ComponentName componentName = taskInfo.get(0).topActivity;
        List<String> packages = new ArrayList<String>();
        packages.add(componentName.getPackageName());
        return packages;
    }

    /**
     * 获取5.0以上系统的运行在栈顶的进程的包名
     */
    private static List<String> getActivePackagesLollipop(Context context) {
        List<String> activePackages = new ArrayList<String>();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // processState is read by reflection. If the field cannot be found or read, state stays
        // null and no package is added, so the result is an empty list.
        Field field = null;
        try {
            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception ignored) {
        }
        // A null process list throws here. isPackageForeground catches that and reports false.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Integer state = null;
                try {
                    state = field != null ? field.getInt(process) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A package counts only when its process has foreground importance and also
                // processState 2. Every package sharing that process is added.
                if (state != null && state == 2) {
                    activePackages.addAll(Arrays.asList(process.pkgList));
                }
            }
        }
        return activePackages;
    }

    /**
     * inner method to get intent extra value Boolean.
     *
     * @param intent intent extra which need to the value.
     * @param key    the key of extra to get value.
     * @return parsed result of specify extra key.
     */
    public static boolean getBooleanExtra(Intent intent, String key) {
        return getBooleanExtra(intent, key, false);
    }

    public static String getInstallChannel() {
        // An empty cached value counts as unset. Preferences and then the packaged market value
        // are re-read on every call until a non-empty channel is found.
        if (StringUtil.isEmpty(sInstallChannel)) {
            sInstallChannel = PreferenceManager.getDefaultSharedPreferences(ApplicationInfo.getContext()).getString(KEY_INSTALL_CHANNEL, "");
            if (StringUtil.isEmpty(sInstallChannel)) {
                // Any Throwable from the market lookup or from starting the thread is swallowed.
                // The method then returns the empty string read from preferences.
                try {
                    sInstallChannel = PackerNg.getMarket(ApplicationInfo.getContext(), "alvilin");
                    if (!putInstallChannelthread.isAlive()) {
                        putInstallChannelthread.start();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return sInstallChannel;

    }

    /**
     * inner method to get intent extra value Integer.
     *
     * @param intent intent extra which need to the value.
     * @param key    the key of extra to get value.
     * @return parsed result of specify extra key.
     */
    public static int getIntExtra(Intent intent, String key) {
        return getIntExtra(intent, key, 0);
    }

    /**
     * @param intent       intent extra which need to the value.
     * @param key          the key of extra to get value.
     * @param defaultValue the default value in case failed to parse the value from intent.
     * @return parsed result of specify extra key.
     */
    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        if (intent == null)
            return defaultValue;

        String value = String.valueOf(defaultValue);
        Bundle extras = intent.getExtras();
        // Extras take precedence. The URI query is consulted only when the intent has no extras at
        // all, not when the key is merely absent from them. A missing key in present extras leaves
        // the default's text, which parses back to the default.
        if (extras != null) {
            // Any extra type is accepted through toString(). For example, an Integer 7 or a String
            // "7" both give 7, while a Long 5000000000 fails to parse and the default is returned.
            Object object = extras.get(key);
            if (object != null) {
                value = object.toString();
            }
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                // A missing query parameter yields null, which falls through to defaultValue.
                value = uri.getQueryParameter(key);
            }
        }
        try {
            if (value != null && !value.isEmpty()) {
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The first non-loopback address in enumeration order wins. Any address whose
                    // text contains "::" is skipped. Null is returned if nothing qualifies or
                    // enumeration fails.
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.getHostAddress().contains("::")) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtil.e(
                    "WifiPreference IpAddress",
                    ex.toString());
        }
        return null;
    }

    /**
     * inner method to get intent extra value Long.
     *
     * @param intent intent extra which need to the value.
     * @param key    the key of extra to get value.
     * @return parsed result of specify extra key.
     */
    public static long getLongExtra(Intent intent, String key) {
        return getLongExtra(intent, key, 0);
    }

    /**
     * @param intent       intent extra which need to the value.
     * @param key          the key of extra to get value.
     * @param defaultValue the default value in case failed to parse the value from intent.
     * @return parsed result of specify extra key.
     */
    public static long getLongExtra(Intent intent, String key, long defaultValue) {
        if (intent == null)
            return defaultValue;

        String value = String.valueOf(defaultValue);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Object object = extras.get(key);
            if (object != null) {
                value = object.toString();
            }
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                value = uri.getQueryParameter(key);
            }
        }
        try {
            if (value != null && !value.isEmpty()) {
                return Long.parseLong(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Generate Message for Handler
     *
     * @param handler message handler to obtain a message.
     * @param what    use to set Message.what.
     * @param arg1    Message.arg1
     * @param arg2    Message.arg2
     * @return the message just generated.
     */
    public static Message getMessage(
            Handler handler,
            int what,
            Object obj,
            int arg1,
            int arg2) {
        // obtainMessage() binds the message to this handler as its target, so sendToTarget() can
        // be used on the result.
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;
        return message;
    }

    /**
     * Generate Message for Handler
     *
     * @param what    use to set Message.what.
     * @param arg1    Message.arg1
     * @param arg2    Message.arg2
     * @return the message just generated.
     */
    public static Message getMessage(
            int what,
            Object obj,
            int arg1,
            int arg2) {
        // This message has no target and must be sent through a Handler explicitly.
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;
        return message;
    }

    public static int getNetworkType(Context context) {
        if (context == null) {
            return NETWORK_NULL;
        }
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return NETWORK_NULL;
        }
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return NETWORK_NULL;
        }
        // Only Wi-Fi, mobile and Ethernet are reported. Any other connected type, and every
        // disconnected state, maps to NETWORK_NULL (-1).
        if (networkInfo.isConnected()) {
            int netType = networkInfo.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                return ConnectivityManager.TYPE_WIFI;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                return ConnectivityManager.TYPE_MOBILE;
            } else if (netType == ConnectivityManager.TYPE_ETHERNET) {
                return ConnectivityManager.TYPE_ETHERNET;
            }
        }

        return NETWORK_NULL;
    }

    public static String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                    // Null when no running process matches this pid or the lookup throws.
                    if (process != null && process.pid == pid)
                        return process.processName;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * SIM_STATE_UNKNOWN 0
     * SIM_STATE_ABSENT 1
     * SIM_STATE_PIN_REQUIRED 2
     * SIM_STATE_PUK_REQUIRED 3
     * SIM_STATE_NETWORK_LOCKED 4
     * SIM_STATE_READY 5
     * */
    public static int getSimState(Context context) {
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE));
        int simState = tm.getSimState();
        return simState;
    }

    /**
     * inner method to get intent extra value String.
     *
     * @param intent intent extra which need to the value.
     * @param key    the key of extra to get value.
     * @return parsed result of specify extra key.
     */
    public static String getStringExtra(Intent intent, String key) {
        return getStringExtra(intent, key, null);
    }

    /**
     * @param intent       intent extra which need to the value.
     * @param key          the key of extra to get value.
     * @param defaultValue the default value in case failed to parse the value from intent.
     * @return parsed result of specify extra key.
     */
    public static String getStringExtra(Intent intent, String key, String defaultValue) {
        if (intent == null)
            return defaultValue;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            Object object = extras.get(key);
            if (object != null) {
                // Non-String extras are returned via toString(). For example, an int 3 returns
                // "3".
                return object.toString();
            }
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                // On the URI path, a missing parameter falls through to defaultValue.
                String param = uri.getQueryParameter(key);
                if (param != null) {
                    return param;
                }
            }
        }
        return defaultValue;
    }

    public static String getTopActivity(Context context) {
        if (context == null)
            return "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            try {
                // The class name is fully qualified. "" is returned for a null context, no tasks,
                // or a failed lookup.
                return runningTaskInfos.get(0).topActivity.getClassName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getValueFromSharedPreferences(Context context, String name, String key) {
        // MODE_MULTI_PROCESS makes the file reload from disk so values written by other processes
        // are seen. A missing key returns "".
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        return sp.getString(key, "");
    }

    /**
     * 通过WifiManager获取连接信息
     *
     * @return 信号强度
     */
    public static int getWifiLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return -1;
        }
        int rssi = wifiInfo.getRssi();
        Log.d(TAG, "wifiInfo.getRssi()=" + rssi);
        // With 4 levels the result is 0 to 3. -1 means no connection info.
        return WifiManager.calculateSignalLevel(rssi, 4);
    }

    /**
     * 判断本应用是否处于前台的运行状态
     */
    public static boolean isAppForeground() {
        // This uses the context held by ApplicationInfo, not a caller-supplied one.
        final Context context = ApplicationInfo.getContext();
        LogUtil.d(TAG, "CHECK isAppForeground:" + context.getPackageName());
        return isPackageForeground(context, context.getPackageName());
    }

    public static boolean isAppForground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (taskList == null || taskList.isEmpty()) {
                return false;
            }
            ComponentName componentName = taskList.get(0).topActivity;
            LogUtil.i(TAG, "isAppForground app:"
                    + componentName);
            // Only the package of the top task's top activity is compared. Any failure reports
            // false.
            if (componentName.getPackageName().equals(
                    context.getPackageName())) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * the network is ether or wifi network.
     */
    public static boolean isEtherOrWifiNetwork(Context context) {
        int netType = getNetworkType(context);
        return netType == ConnectivityManager.TYPE_ETHERNET
                || netType == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * the network is mobile network
     */
    public static boolean isMobileNetwork(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    // 判断设备是否是手机
    public static boolean isMobilePhone(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int type = telephony.getPhoneType();
            // Any telephony failure, including a missing service, reports not a phone.
            return type != TelephonyManager.PHONE_TYPE_NONE;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Requires both available and connected. A null context gives false.
            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * 判断应用是否处于前台的运行状态
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否处于前台
     */
    public static boolean isPackageForeground(final Context context,
                                              final String packageName) {
        if (StringUtil.isEmpty(packageName)) {
            return false;
        }
        try {
            List<String> packages;
            // From Lollipop on, foreground is judged from process state. Below it, only the
            // package of the top task's top activity is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                packages = getActivePackagesLollipop(context);
            } else {
                packages = getActivePackagesCompat(context);
            }
            LogUtil.d(TAG, "isPackageForeground active pkg:" + packages + " vs " + packageName);
            // Exact string match. A null or empty packageName returns false before any system
            // query.
            for (String pckg : packages) {
                if (pckg.equals(packageName))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPhoneDevice(Context context) {

		/*
		 * SIM_STATE_UNKNOWN 0
		 * SIM_STATE_ABSENT 1
		 * SIM_STATE_PIN_REQUIRED 2
		 * SIM_STATE_PUK_REQUIRED 3
		 * SIM_STATE_NETWORK_LOCKED 4
		 * SIM_STATE_READY 5
		 * */

        TelephonyManager tm = ((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE));
        int simState = tm.getSimState();
        // Every state except UNKNOWN counts as a phone, including ABSENT, so a device with no SIM
        // still returns true.
        if (simState != TelephonyManager.SIM_STATE_UNKNOWN) {
            return true;
        }

        return false;
    }

    public static boolean isWifiConnected(Context context) {
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    public static void setValueToSharedPreferences(Context context, String name, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        // apply() writes asynchronously, so a read from another process right after this may still
        // see the old value.
        sp.edit().putString(key, value).apply();
    }

    public static void startActivity(Context context, Intent intent) {
        try {
            // findSuitIntent may rewrite the passed intent into an explicit one. Start failures
            // are logged and not rethrown.
            if (!findSuitIntent(context, intent)) {
                Log.d(TAG, "can not find activity : " + intent);
                return;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startActivity: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * inner method to get intent extra value Boolean.
     *
     * @param intent intent extra which need to the value.
     * @param key    the key of extra to get value.
     * @return parsed result of specify extra key.
     */
    public static boolean getBooleanExtra(Intent intent, String key,
                                          boolean defaultValue) {
        if (intent == null)
            return defaultValue;

        String value = String.valueOf(defaultValue);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Object object = extras.get(key);
            if (object != null) {
                value = object.toString();
            }
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                value = uri.getQueryParameter(key);
            }
        }
        try {
            // parseBoolean never throws and is true only for "true" in any case. For example,
            // "yes" gives false even when the default is true. A missing URI parameter is null,
            // which returns the default.
            return value != null ? Boolean.parseBoolean(value) : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

}
