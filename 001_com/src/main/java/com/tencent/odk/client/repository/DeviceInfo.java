package com.tencent.odk.client.repository;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.CpuInfo;
import com.tencent.odk.client.utils.OdkLogger;

import java.io.File;
import java.net.NetworkInterface;

/**
 * Device facts sent in reports. Sizes are in decimal megabytes. Lookups that fail give "" or 0.
 */
public class DeviceInfo {

    private static final long MB = 1000000L;
    private static volatile String macAddress = "";
    private static volatile String processName = "";

    public static void init(Context context) {
        getMacAddress(context);
        getProcessName(context);
    }

    public static boolean checkPermission(Context context, String permission) {
        try {
            return context.getPackageManager().checkPermission(permission, context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            OdkLogger.logWarnWithThrowable("checkPermission", t);
            return false;
        }
    }

    /**
     * Prefix of ODK's files for this app; per process when concurrent processes are enabled.
     */
    public static String getDbFilePrefix(Context context) {
        return StatConfig.isEnableConcurrentProcess() ? getProcessName(context) : context.getPackageName();
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /**
     * Core count, model and highest and lowest frequency in MHz, e.g. "4;ARMv7 rev 1;1800;300".
     */
    public static String getCpuInfo(Context context) {
        return CpuInfo.getCpuCoreCount() + ";" + CpuInfo.getCpuModel().trim() + ";"
                + CpuInfo.getMaxCpuFreq() / 1000000 + ";" + CpuInfo.getMinCpuFreq() / 1000000;
    }

    public static String getMacAddress(Context context) {
        if (macAddress.length() == 0) {
            try {
                NetworkInterface ni = NetworkInterface.getByName("wlan0");
                byte[] mac = ni == null ? null : ni.getHardwareAddress();
                if (mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xFF));
                    }
                    macAddress = sb.toString();
                }
            } catch (Throwable t) {
                OdkLogger.logWarnWithThrowable("getMacAddress", t);
            }
        }
        return macAddress;
    }

    public static String getProcessName(Context context) {
        if (processName.length() == 0) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        processName = info.processName;
                    }
                }
            } catch (Throwable t) {
                OdkLogger.logWarnWithThrowable("getProcessName", t);
            }
            if (processName.length() == 0) {
                processName = context.getPackageName();
            }
        }
        return processName;
    }

    /**
     * Mobile country and network code of the SIM, e.g. "46000".
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = telephony(context);
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = telephony(context);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    private static TelephonyManager telephony(Context context) {
        try {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * "WIFI", "MOBILE" or another type name of the active network; "" when not connected.
     */
    public static String getConnectionType(Context context) {
        try {
            if (checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected() && info.getTypeName() != null) {
                    return info.getTypeName().toUpperCase();
                }
            }
        } catch (Throwable t) {
            OdkLogger.logWarnWithThrowable("getConnectionType", t);
        }
        return "";
    }

    public static long getTotalRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem / MB;
    }

    /**
     * Free heap of this process.
     */
    public static long getFreeRam() {
        return Runtime.getRuntime().freeMemory() / MB;
    }

    public static long getAvailableRomSize() {
        return availableMb(Environment.getDataDirectory());
    }

    public static long getFreeSdCard(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return availableMb(Environment.getExternalStorageDirectory());
    }

    private static long availableMb(File dir) {
        try {
            StatFs sf = new StatFs(dir.getPath());
            return sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / MB;
        } catch (Throwable t) {
            OdkLogger.logWarnWithThrowable("availableMb", t);
            return 0;
        }
    }

    /**
     * True when an "su" binary is found in the usual places.
     */
    public static boolean isRooted(Context context) {
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
