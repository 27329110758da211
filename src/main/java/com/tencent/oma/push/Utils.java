package com.tencent.oma.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.tencent.oma.log.util.Log;

import java.io.File;

public class Utils {
	/**
	 * Check the active network type to derive the network class.
	 * wifi: active network is wifi
	 * 2G: 1xRTT, CDMA, EDGE, GPRS, iDen
	 * 3G: EVDO revision 0, EVDO revision A, EVDO revision B, eHRPD, HSDPA, HSPA, HSPA+, HSUPA, UMTS
	 * 4G: LTE
	 * Otherwise: unknown
	 * @return one of the above.
	 */
	public static String getNetworkClass(Context context) {
		ConnectivityManager conMng = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMng != null) {
			NetworkInfo info = conMng.getActiveNetworkInfo();
			if (info != null) {
				if (info.getTypeName().equalsIgnoreCase("wifi")) {
					return "wifi";
				}
			}
		}
		TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyManager == null) {
			return "unknown";
		}
		int networkType = mTelephonyManager.getNetworkType();
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace by 11
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by 12
			case TelephonyManager.NETWORK_TYPE_EHRPD:  // api<11 : replace by 14
			case TelephonyManager.NETWORK_TYPE_HSPAP:  // api<13 : replace by 15
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:    // api<11 : replace by 13
				return "4G";
			default:
				return "unknown";
		}
	}

	public static int getNetworkClassEnum(Context context) {
		int level = 0;
		String netState = Utils.getNetworkClass(context);
		if (netState.equalsIgnoreCase("wifi")) {
			level = 2;
		} else if (netState.equalsIgnoreCase("2G")) {
			level = 8;
		} else if (netState.equalsIgnoreCase("3G") ||
				netState.equalsIgnoreCase("4G")) {
			level = 4;
		} else if (netState.equalsIgnoreCase("unknown")) {
			level = 0;
		}
		return level;
	}

	public static File getExternalFullFileForWrite(String fileName) {
		if (!isExternalStorageWritable()) {
			return null;
		}
		return getExternalFullFile(fileName);
	}

	/*
	  * Checks if external storage is available for read and write
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/*
	  * Checks if external storage is available to at least read
	 */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	private static File getExternalFullFile(String fileName) {
		String externalDir = Environment.getExternalStorageDirectory().getPath();
		String fullPath = externalDir + "/" + fileName;
		File f = new File(fullPath);
		File parent = f.getParentFile();
		if (parent.setWritable(true, false)) {
			return f;
		}
		parent.mkdirs();
		if (parent.isDirectory()) {
			return f;
		} else {
			return null;
		}
	}

	public static boolean isEmptyOrNull(String str) {
		return (str == null || str.isEmpty());
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}


	public static String getAppVersion(Context context) {
		String appVersionName = "";
		try {
			appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
				Log.i(e.toString());
		}
		return appVersionName;
	}
}
