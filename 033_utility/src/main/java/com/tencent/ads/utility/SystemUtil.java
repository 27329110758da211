/*
 * Collects device, network and app facts for ad requests, caching most of them in static fields
 * after the first lookup that yields a value. Each getter reads through Utils.CONTEXT or the
 * screen metrics, so Utils.initParams must run first; before that, lookups return false,
 * "unavailable", a default, or an empty or null value. getUserMap gathers the values into one map,
 * which Utils.getUserData encodes and encrypts. getWifiName and getRouterMacAddress share
 * updateNetworkStatus, which fills both fields in one pass under the class lock.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.ads.service.AdStore;

import java.text.DecimalFormat;
import java.util.HashMap;

public class SystemUtil {

	// 平台
	private static String platform = null;
	// wifiMac地址
	private static String macAddress = null;
	// wifi名称
	private static String wifiName = null;
	// 路由器的mac地址
	private static String routerMacAddress = null;
	// IMEI
	private static String imei = null;
	// 运营商mcc+mnc
	private static String simOperator = null;
	// 硬件型号
	private static String hwmodel = null;
	// 操作系统版本
	private static String osversion = null;
	// 手机品牌
	private static String brand = null;
	// 机器类型
	private static String hwmachine = null;
	// 分辨率
	private static String resolution = null;
	// 屏幕大小
	private static String screenSize = null;
	// SDK版本
	private static String sdkversion = "QTandroid_TaijieV3.0";
	// android id
	private static String androidId = null;
	// openUdid
	private static String openUdid = null;
	// 包名
	private static String packageName;
	
	/**
	 * Formats the screen diagonal with exactly one decimal place, e.g. 5.007 becomes "5.0".
	 */
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");

	/**
	 * 检测wifi是否可用
	 */
	public static boolean isWifiConnected() {
		boolean isAvailable = false;
		final Context context = Utils.CONTEXT;
		if (context != null) {
			try {
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connManager != null) {
					NetworkInfo networkInfo = connManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (networkInfo != null) {
						// Only the fully connected state counts; a Wi-Fi link that is still
						// connecting leaves the result false, and any exception is swallowed with
						// the same result.
						if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
							isAvailable = true;
						}
					}
				}
			} catch (Exception e) {
				// 保证不出异常
			}
		}
		return isAvailable;
	}
	
	/**
	 * 检测当前网络是否是4G
	 * 
	 */
	public static boolean is4G() {
		boolean ret = false;
		final Context context = Utils.CONTEXT;
		if (context != null) {
			// Delegates to getNetStatus, so this is true only when Wi-Fi is not connected and the
			// mobile subtype is 13; a connected Wi-Fi hides a 4G link.
			String netStatus = getNetStatus(context);			
			if ("4g".equals(netStatus)) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 检测当前网络是否是3G
	 * 
	 */
	public static boolean is3G() {
		boolean ret = false;
		final Context context = Utils.CONTEXT;
		if (context != null) {
			ConnectivityManager connect = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connect != null) {
				NetworkInfo info = connect.getActiveNetworkInfo();
				if (info != null) {
					// Any active mobile network yields true here, whatever generation getNetStatus
					// would report for it.
					if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 检测网络是否可用
	 * 
	 */
	public static boolean isNetworkAvailable() {
		boolean isAvailable = false;
		final Context context = Utils.CONTEXT;
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null) {
				NetworkInfo[] info = connManager.getAllNetworkInfo();
				if (info != null) {
					// Stops at the first interface in CONNECTED state; an empty array leaves the
					// result false.
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							isAvailable = true;
							break;
						}
					}
				}
			}
		}
		return isAvailable;
	}

	/**
	 * 获取Mac
	 * 
	 * @return
	 */
	public static String getMac() {
		if (macAddress == null) {
			try {
				// A value saved by an earlier run is returned directly, so WifiManager is
				// consulted only until a non-empty MAC has been stored.
				macAddress = Utils.getPreference("macAddress", null);
				if (macAddress != null) {
					return macAddress;
				}
				WifiManager wifiManager = (WifiManager) Utils.CONTEXT
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						macAddress = wifiInfo.getMacAddress();
					}
				}
				// A null MAC leaves the field null so the next call tries again; an empty one is
				// kept and returned as is.
				if (!TextUtils.isEmpty(macAddress)) {
					macAddress = macAddress.toUpperCase();
					Utils.putPreference("macAddress", macAddress);
				}
			} catch (Throwable e) {
				// Any failure, including a null Utils.CONTEXT, caches an empty string, so later
				// calls return it without retrying.
				macAddress = "";
			}
		}
		return macAddress;
	}

	/**
	 * 获取wifi名
	 * 
	 * @return
	 */
	public synchronized static String getWifiName() {
		// Only a null field triggers a refresh; once set, even to an empty string, the cached name
		// is returned until updateNetworkStatus is called again directly.
		if (wifiName == null) {
			updateNetworkStatus();
		}
		// Still null when there is no context or no connection info; pinning it to empty also
		// stops further refreshes from this getter.
		if (wifiName == null) {
			wifiName = "";
		}
		return wifiName;
	}

	/**
	 * 获取wifi路由器的Mac地址
	 * 
	 * @return
	 */
	public synchronized static String getRouterMacAddress() {
		// Shares the refresh with getWifiName, so a call here also overwrites the cached Wi-Fi
		// name.
		if (routerMacAddress == null) {
			updateNetworkStatus();
		}
		if (routerMacAddress == null) {
			routerMacAddress = "";
		}
		return routerMacAddress;
	}

	/**
	 * Overwrites wifiName and routerMacAddress from the current connection info; it holds the same
	 * class lock as the two getters, so neither getter sees a refresh half done.
	 */
	public synchronized static void updateNetworkStatus() {
		Context context = Utils.CONTEXT;
		if (context != null) {
			try {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						wifiName = wifiInfo.getSSID();
						// Strips one pair of surrounding double quotes, e.g. Office written with
						// quotes becomes Office; an unquoted name is kept unchanged.
						if (wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
							wifiName = wifiName.substring(1, wifiName.length() - 1);
						}
						routerMacAddress = wifiInfo.getBSSID();
						// Upper-cased only when present, so a null BSSID stays null and
						// getRouterMacAddress later replaces it with an empty string.
						if (!TextUtils.isEmpty(routerMacAddress)) {
							routerMacAddress = routerMacAddress.toUpperCase();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 系统时间戳
	 */
	public static String getSystemTimestamp() {
		// Whole seconds since the epoch; integer division drops the milliseconds, e.g.
		// 1234567890123 ms gives "1234567890".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 获取平台信息
	 * 
	 * @return
	 */
	public static String getPf() {
		// Recomputed on every call rather than cached, so a change to AdSetting.CURRENT_APP shows
		// up at once.
		platform = "aphone";
		if (AdSetting.CURRENT_APP == AdSetting.APP.TV) {
			platform = "atv";
		}
		return platform;
	}

	/**
	 * 获取硬件版本
	 * 
	 * @return
	 */
	public static String getHwModel() {
		if(hwmodel==null){
			// Uses the device code name from Build.DEVICE, not the Build.MODEL name that
			// getHwMachine and getModel return.
			hwmodel = android.os.Build.DEVICE;
		}
		return hwmodel;
	}

	/**
	 * 获取操作系统的版本
	 */
	public static String getOsVersion() {
		if (osversion == null) {
			osversion = "Android " + android.os.Build.VERSION.RELEASE;
		}
		return osversion;
	}

	/**
	 * brands
	 */

	public static String getBrand() {
		if (brand == null) {
			brand = android.os.Build.BRAND;
		}
		return brand;
	}
	/**
	 * 获取机型信息
	 * */
	public static String getModel(){
		return android.os.Build.MODEL;
	}
	
	/**
	 * 获取系统平台
	 * */
	public static String getPlatform(){
		return getModel();
	}

	/**
	 * 获取硬件机器型号
	 * 
	 * @return
	 */
	public static String getHwMachine() {
		if (hwmachine == null) {
			hwmachine = android.os.Build.MODEL;
		}
		return hwmachine;
	}

	public static String getNetStatus() {
		final Context context = Utils.CONTEXT;
		return getNetStatus(context);
	}

	/**
	 * 获取当前网络状态
	 */
	public static String getNetStatus(final Context context) {
		// Stays "unavailable" when context is null, nothing is connected, or the lookup throws
		// before a status is chosen.
		String netstatus = "unavailable";
		if (context != null) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager != null) {
					NetworkInfo wifi = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Wi-Fi takes priority: when it is connected the mobile subtype is never
					// examined.
					if (wifi != null
							&& wifi.getState() == NetworkInfo.State.CONNECTED) {
						netstatus = "wifi";
					} else {
						NetworkInfo mobileNetInfo = connectivityManager
								.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						// A mobile link counts while it is still connecting, unlike the Wi-Fi
						// check above, which requires CONNECTED.
						if (mobileNetInfo != null
								&& (mobileNetInfo.isConnected() || mobileNetInfo
										.isConnectedOrConnecting())) {
							switch (mobileNetInfo.getSubtype()) {
							case TelephonyManager.NETWORK_TYPE_UNKNOWN:
								netstatus = "wwan";
								break;
							case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
							case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100
																		// kbps
							case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64
																		// kbps
							case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100
																		// kbps
							case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
								netstatus = "2g";
								break;
							// The only subtype mapped to "4g"; every other subtype not listed
							// falls through to the default branch.
							case 13://NETWORK_TYPE_LTE
								netstatus = "4g";
								break;
							case TelephonyManager.NETWORK_TYPE_UMTS: // ~175-400
																		// kbps
							case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~400-1000
																		// kbps
							case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~600-1400
																		// kbps
							case TelephonyManager.NETWORK_TYPE_HSDPA: // ~2-14
																		// Mbps
							case TelephonyManager.NETWORK_TYPE_HSPA: // ~700-1700kbps
							case TelephonyManager.NETWORK_TYPE_EHRPD: // ~1-2 Mbps
							case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~5
																		// Mbps
							case TelephonyManager.NETWORK_TYPE_HSPAP: // ~10-20
																		// Mbps
							case TelephonyManager.NETWORK_TYPE_HSUPA: // ~5 Mbps
							// Every subtype not named in an earlier case, including any value
							// unknown to this switch, is reported as "3g".
							default:
								netstatus = "3g";
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				// 保证不会出现异常
			}
		}
		return netstatus;
	}

	/**
	 * app型号
	 * 
	 */
	public static String getAppName() {
		// Joins label and version with a space, e.g. label Player and version 1.2 give "Player
		// 1.2"; a failed version lookup leaves a trailing space.
		return getAppNameLabel() + " " + getAppVersionName();
	}

	/**
	 * apkName
	 * 
	 * @return
	 */
	public static String getApkName() {
		// e.g. package com.example.app with version 1.2 gives "com.example.app_1.2".
		return getPackageName() + "_" + getAppVersionName();
	}

	/**
	 * 应用名
	 * 
	 */
	public static String getAppNameLabel() {
		// Fixed default label, returned when CONTEXT is null or the package lookup throws.
		String appName = "腾讯视频";
		try {
			Context context = Utils.CONTEXT;
			String packName = context.getPackageName();
			PackageManager pm = context.getPackageManager();

			ApplicationInfo applicationInfo = pm.getApplicationInfo(packName,
					0);
			appName = pm.getApplicationLabel(applicationInfo).toString();
		} catch (Exception e) {
			// 保证不抛异常
		}
		return appName;
	}

	/**
	 * 获得包名
	 * 
	 * @return
	 */
	public static String getPackageName() {
		// Cached after the first lookup; with no context the empty fallback is cached too, so
		// later calls do not retry.
		if (packageName == null) {
			try {
				Context context = Utils.CONTEXT;
				if (context != null) {
					packageName = context.getPackageName();
				}
			} catch (Throwable e) {
			}
		}

		if (packageName == null) {
			packageName = "";
		}
		return packageName;
	}

	/**
	 * 获得应用版本
	 * 
	 */
	public static String getAppVersionName() {
		// Not cached: the package manager is queried on every call, and an exception yields an
		// empty string.
		String versionName = "";
		try {
			Context context = Utils.CONTEXT;
			PackageManager pm = context.getPackageManager();
			String packName = context.getPackageName();
			PackageInfo pinfo = pm.getPackageInfo(packName, 0);
			versionName = pinfo.versionName;
		} catch (Exception e) {
			// 保证不抛异常
		}
		return versionName;
	}

	public static String getAppVersionCode() {
		// A fixed value, independent of the installed package's own version.
		String versionCode = "150429";
		return versionCode;
	}

	/**
	 * 获取IMEI
	 */
	public synchronized static String getImei() {
		try {
			// Looked up once: a missing service or device id caches an empty string, and so does
			// any throwable, such as one from a null Utils.CONTEXT.
			if (imei == null) {
				TelephonyManager tm = (TelephonyManager) Utils.CONTEXT
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId;
				if (tm != null) {
					deviceId = tm.getDeviceId();
				} else {
					deviceId = null;
				}
				if (deviceId != null) {
					imei = deviceId;
				} else {
					imei = "";
				}
			}
		} catch (Throwable e) {
			imei = "";
		}
		return imei;
	}

	/**
	 * 获取设备model
	 */
	final public static String getDevice() {
		return "" + AdStore.getInstance().getDevice();
	}

	/**
	 * 获取设备运营商
	 */
	public synchronized static String getSimOperator() {
		if (simOperator == null) {
			try {
				final Context context = Utils.CONTEXT;
				// In airplane mode, or when the SIM is not ready, no operator is read and an empty
				// string is cached, so the value is not rechecked after the state changes.
				if (Settings.System.getInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) != 1) {
					TelephonyManager manager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (manager != null
							&& manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
						simOperator = manager.getSimOperator();// 获取电话运营商信息
					}
				}
			} catch (Exception e) {
			}
			if (simOperator == null) {
				simOperator = "";
			}
		}
		return simOperator;
	}

	/***
	 * 屏幕的分辨率
	 */
	public static String getResolution() {
		if (resolution == null) {
			// Short side first, because initParams stores the smaller dimension in sWidth, e.g.
			// "1080x1920" in either orientation; called before initParams it caches "0x0".
			resolution = Utils.sWidth + "x" + Utils.sHeight;
		}
		return resolution;
	}

	/***
	 * 屏幕的大小
	 */
	public static String getScreenSize() {
		// Returns null until initParams has set sDpi, and a null result is not cached, so later
		// calls compute it.
		if (screenSize == null && Utils.sDpi != 0) {
			// Pixels divided by dots per inch give inches per side; e.g. 1080 and 1920 pixels at
			// 440 dpi give 2.45 and 4.36, whose hypotenuse 5.007 is formatted as "5.0".
			float x = Utils.sWidth / Utils.sXDpi;
			float y = Utils.sHeight / Utils.syDpi;
			double screenSizeTemp = Math.sqrt(x * x + y * y);
			screenSize = DECIMAL_FORMAT.format(screenSizeTemp);
		}
		return screenSize;
	}

	/***
	 * 获取sdk版本信息
	 */
	public static String getSdkVersion() {
		return sdkversion;
	}
	
	/**
	 * 获取android id
	 * 
	 * @return
	 */
	public static String getAndroidId() {
		if (androidId == null) {
			try {
				String aid = Settings.Secure.getString(Utils.CONTEXT
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				// Accepts only ids longer than 14 characters and rejects one fixed value; a
				// rejected or missing id leaves the field null, so the next call queries again.
				if (aid != null && aid.length() > 14
						&& !aid.equals("9774d56d682e549c")) {
					androidId = aid;
				}

			} catch (Exception e) {

			}
		}
		return androidId;
	}
	
	public static String getOpenUdid(){
	    try{
	    	if(openUdid==null){
				// syncContext runs before the read each time; a null result or a throwable leaves
				// the field null, so the next call repeats both steps.
				OpenUDID.syncContext();
				openUdid = OpenUDID.getOpenUDIDInContext();
	    	}
		}
	    catch (Throwable e) {

		}
	    return openUdid;
	}


	/**
	 * 获得用户动态数据
	 * 
	 * @return
	 */
	public static HashMap<String, String> getUserMap() {
		// A new map on each call; values such as openudid, androidid and screenSize may be null,
		// which Utils.getUserData sends as empty parameters.
		HashMap<String, String> data = new HashMap<String, String>();
		
		data.put("openudid", getOpenUdid());
		data.put("macaddress", getMac());
		data.put("wifiName", getWifiName());
		data.put("routerMacAddress", getRouterMacAddress());
		data.put("hwmodel", getHwModel());
		data.put("hwmachine", getHwMachine());
		// Recomputed on every call, unlike the cached device values around it.
		data.put("timestamp", getSystemTimestamp());
		data.put("osversion", getOsVersion());
		data.put("netstatus", getNetStatus());
		data.put("appname", getAppName());
		data.put("imei", getImei());
		data.put("mobileNetworkCode", getSimOperator());
		data.put("brands", getBrand());
		data.put("resolution", getResolution());
		data.put("screenSize", getScreenSize());
		data.put("sdkversion", getSdkVersion());
		data.put("androidid", getAndroidId());
		data.put("mid", AdStore.getInstance().getMid());
		data.put("qq", AdStore.getInstance().getUin());
		data.put("chid", "100");
		data.put("appversion", getAppVersionCode());
		data.put("pf", getPf());
		String requstid = AdStore.getInstance().getCurrentReqId();
		// Added only when AdStore has a non-empty current request id, so consumers must allow the
		// key to be absent.
		if(!TextUtils.isEmpty(requstid)){
			data.put("requestid", requstid);
		}
		return data;
	}
}
