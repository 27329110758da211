/*
 * Bundles shared helpers: local-calendar day arithmetic, two SharedPreferences-backed settings (an
 * app name per key and a boolean flag), HMAC-SHA1 request signing, private-directory file checks
 * and copying, numeric string comparison, and stack-trace capture. Signing is a chain:
 * generateSignRequestContent formats the parameter list and calls getSign. getSign sorts that same
 * list and builds a name=value string, then HmacSHA1EncryptByte MACs it and turns the raw bytes
 * into lower-case hex. Most helpers absorb failures by logging and returning null, false, -1 or an
 * empty string rather than throwing.
 */
package com.tencent.odk.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * ODK工具类
 * @hide 
 *
 */
public class ODKHelpUtils {

	/**
	 * 86,400,000 ms; used both as the day length for toDay and as the distance cut-off in
	 * isInOneDay.
	 */
	private static final long ONE_DAY_MILLISECONDS = 24 * 3600 * 1000;
	private static final String ENCODING = "UTF-8";
	private static final String MAC_NAME = "HmacSHA1";

	/**
	 * True only when time falls on the same local calendar day as now, judged by the default time
	 * zone.
	 */
	public static boolean isInOneDay(long time) {
		long ts = System.currentTimeMillis();

		long delta = ts - time;
		// Any gap of a full day or more in either direction can never share a calendar day, so it
		// is rejected before the time-zone lookup.
		if (delta >= ONE_DAY_MILLISECONDS || delta <= -ONE_DAY_MILLISECONDS) {
			return false;
		}

		return toDay(ts) == toDay(time);
	}


	/**
	 * 计算距离1970年1月1日 00:00:00的天数
	 * @param timeStamp
	 * @return 天数
	 */
	public static long toDay(long timeStamp) {
		// The offset is taken at the given instant, so it includes daylight saving. For example,
		// in UTC+8, 57,600,000 (16:00 UTC on day 0) plus 28,800,000 gives 86,400,000, which is
		// local day 1.
		final int ZONE_OFFSET = TimeZone.getDefault().getOffset(timeStamp);
		return (timeStamp + ZONE_OFFSET) / ONE_DAY_MILLISECONDS;
	}


	/**
	 * 保存app名
	 * @param context
	 * @param appKey
	 * @param appName
	 */
	public static void saveAppName(Context context, String appKey,
	String appName) {
		SharedPreferences prefs = context.getSharedPreferences("AppName",
		Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(appKey, appName);
		// commit() writes synchronously; its boolean success result is ignored.
		editor.commit();
	}

	/**
	 * 获得app名
	 * @param context
	 * @param appKey
	 * @return
	 */
	public static String getAppName(Context context, String appKey) {
		SharedPreferences prefs = context.getSharedPreferences("AppName",
		Context.MODE_PRIVATE);
		// Returns "" when nothing has been saved for this key.
		return prefs.getString(appKey, "");
	}

	/**
	 * 保存是否上报app名
	 * @param context
	 * @param optAppName
	 */
	public static void saveOptAppName(Context context, boolean optAppName) {
		SharedPreferences prefs = context.getSharedPreferences("AppOptName",
		Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("opt", optAppName);
		editor.commit();
	}

	/**
	 * 获得是否上报appName
	 * @param context
	 * @return
	 */
	public static boolean getOptAppName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppOptName",
		Context.MODE_PRIVATE);
		// Defaults to false until saveOptAppName has stored a value.
		return prefs.getBoolean("opt", false);
	}

	/**
	 * 获取android sdk版本号
	 * @return
	 */
	public static String getAndroidSDKVersion() {
		return Build.VERSION.RELEASE;
	}


	/**
	 * 构建添加参数
	 * @param parameters
	 * @param name
	 * @param value
	 */
	public static void addParam(List<NameValuePair> parameters, String name,
	String value) {
		// Null or empty values are dropped, so such parameters appear in neither the query string
		// nor the signature.
		if (!TextUtils.isEmpty(value)) {
			parameters.add(new BasicNameValuePair(name, value));
		}
	}

	/**
	 * 构建url拼装
	 * @param parameters 参数
	 * @return
	 * @throws Exception
	 */
	public static String generateSignRequestContent(List<NameValuePair> parameters)
	throws Exception {
		// The left operand is evaluated first, so the query string keeps the caller's order.
		// getSign then sorts the same list in place, so the list is left sorted after this call.
		return URLEncodedUtils.format(parameters, ENCODING) + "&sign="
		+ getSign(parameters);
	}

	/**
	 * 生成签名
	 * @param parameters
	 * @return
	 * @throws Exception
	 */
	public static String getSign(List<NameValuePair> parameters) throws Exception {
		// Sorts the caller's list in place with NameValuePairComparator; this order defines the
		// signed string.
		Collections.sort(parameters, new NameValuePairComparator());
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < parameters.size(); i++) {
			NameValuePair nvp = parameters.get(i);
			// Values are joined raw, not URL-encoded; for example, pairs a=1 and b=x y sign the
			// text "a=1&b=x y".
			temp.append(nvp.getName()).append("=").append(nvp.getValue());
			if (i < parameters.size() - 1) {
				temp.append("&");
			}
		}
		// The HMAC key is whatever ODKInfo.getODKAppKey() returns.
		return HmacSHA1EncryptByte(temp.toString(), ODKInfo.getODKAppKey());
	}


	/**
	 * 对字串内容进行 HmacSHA1 签名，取二进制数据
	 * @param buf
	 * @param encryptKey
	 * @return
	 * @throws Exception
	 */
	public static byte[] HmacSHA1Encrypt(byte[] buf, String encryptKey)
	throws Exception {

		// Key bytes are taken as UTF-8 and used directly as the HmacSHA1 key material.
		byte[] data = encryptKey.getBytes(ENCODING);
		SecretKeySpec signingKey = new SecretKeySpec(data, MAC_NAME);

		Mac mac = Mac.getInstance(MAC_NAME);
		mac.init(signingKey);

		byte[] rawHmac = mac.doFinal(buf);
		return rawHmac;
	}

	public static String HmacSHA1EncryptByte(String encryptText, String encryptKey)
	throws Exception {
		byte[] rawHmac = HmacSHA1Encrypt(encryptText.getBytes(ENCODING), encryptKey);
		// An HmacSHA1 result is 20 bytes, so the signature is 40 lower-case hex characters.
		return ODKHelpUtils.bytesToHexString(rawHmac).toString();
	}

	public static StringBuilder bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = null;
		// A null input gives a null builder, not an empty one.
		if (null != src) {
			stringBuilder = new StringBuilder();
			for (byte b : src) {
				// Formatting a Byte with %x uses its two's-complement value, so (byte) -1 becomes
				// "ff" rather than a negative number.
				stringBuilder.append(String.format("%02x", b));
			}
		}
		return stringBuilder;
	}


	/**
	 * 获取文件的InputStream
	 * @param file
	 * @return
	 */
	public static InputStream inputStream(File file) {
		// Returns null when the file is null or cannot be opened; the caller owns and must close a
		// non-null stream.
		InputStream is = null;
		if (file != null) {
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ODKLog.e("file not found ", e);
			}
		}
		return is;
	}


	/**
	 * 获取ODK存储目录
	 * @param context
	 * @param dir
	 * @return
	 */
	public static File getODKDir(Context context, String dir) {
		if (context == null || dir == null)
			return null;

		// Context.getDir creates the private directory if it does not exist yet.
		return context.getDir(dir, Context.MODE_PRIVATE);
	}

	/**
	 * 获取ODK存储目录文件
	 * @param context
	 * @param dir
	 * @param fileName
	 * @return
	 */
	public static File getODKFile(Context context, String dir, String fileName) {
		if (context == null || dir == null) {
			return null;
		}

		File odkDir = context.getDir(dir, Context.MODE_PRIVATE);
		File file = new File(odkDir, fileName);

		return file;
	}

	/**
	 * ODK文件是否存在 若type不是channel或data则判断是否为配置文件
	 * @param fileName 文件名
	 * @param type 包类型 比如为渠道包 channel 为data包data
	 * @return
	 */
	public static boolean isExitFile(String fileName, String type) {
		if (fileName == null || type == null) {
			return false;
		}

		// Package files must match odk-channel*.apk or odk-data*.apk; any other type accepts only
		// the exact configuration file name.
		if ("channel".equals(type)) {
			return fileName.startsWith("odk-channel") && fileName.endsWith(".apk");
		} else if ("data".equals(type)) {
			return fileName.startsWith("odk-data") && fileName.endsWith(".apk");
		} else {
			return "odk_config.properties".equals(fileName);
		}
	}


	/**
	 * 判断ODK目录中是否存在文件
	 * @param context
	 * @param dir 目录名
	 * @return
	 */
	public static boolean isContainFile(Context context, String dir) {
		boolean isContained = false;
		File odkDir = getODKDir(context, dir);
		if (odkDir != null) {
			File[] files = odkDir.listFiles();
			// listFiles() returns null if the path is not a readable directory, which counts as
			// empty here.
			if (files != null && files.length > 0) {
				isContained = true;
			}
		}
		return isContained;
	}

	/**
	 * 升级的ODK包是否存在
	 * @param fileName 文件名
	 * @param type 包类型 比如为渠道包 channel 为data包data
	 * @return
	 */
	public static boolean isExitUpgradeFile(String fileName, String type) {
		if (fileName == null || type == null) {
			return false;
		}

		if ("channel".equals(type)) {
			// Same patterns as isExitFile with an "upgrade_" prefix, but unknown types are always
			// false.
			return fileName.startsWith("upgrade_odk-channel")
			&& fileName.endsWith(".apk");
		} else if ("data".equals(type)) {
			return fileName.startsWith("upgrade_odk-data") && fileName.endsWith(".apk");
		} else {
			return false;
		}
	}

	/**
	 * 复制文件
	 * @param oldPath
	 * @param newPath
	 */
	public static void copyFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fos = null;
		try {
			int byteread = 0;
			// A missing source silently does nothing; an existing destination is overwritten. Any
			// exception is printed and swallowed.
			if (new File(oldPath).exists()) {
				inStream = new FileInputStream(oldPath);
				fos = new FileOutputStream(newPath);
				byte[] buffer = new byte[5 * 1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					fos.write(buffer, 0, byteread);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断是否数字
	 * @param str
	 * @return
	 */
	public static boolean isNum(String str) {
		if (str == null)
			return false;
		if ("".equals(str))
			return false;
		// Requires one or more leading digits, optionally followed by any single character and
		// more digits; a sign or a leading space fails.
		return str.matches("^[0-9]+(.[0-9]*)?$");
	}


	/**
	 * 比较两个数的大小
	 * @param src
	 * @param tar
	 * @return -1 表示未知或src小，0表示相等，1表示src大
	 */
	public static int compare(String src, String tar) {
		// Returns -1 both for "src smaller" and whenever either side is not numeric or cannot be
		// parsed. For example, "10" vs "9" gives 1, and "a" vs "9" gives -1.
		if (isNum(src) && isNum(tar)) {
			try {
				// parseLong rejects decimals and values beyond the long range, and that
				// NumberFormatException lands in the catch below.
				long temp = Long.parseLong(src) - Long.parseLong(tar);
				if (temp == 0) {
					return 0;
				} else if (temp > 0) {
					return 1;
				}
			} catch (NumberFormatException e) {
				ODKLog.w("compare not a long number");
			}
		}
		return -1;
	}

	/**
	 * 关闭支持关闭的对象
	 * @param io
	 */
	public static void closeIo(Closeable io) {
		try {
			if (io != null) {
				io.close();
			}
		} catch (IOException e) {
			// A failed close is only logged, so callers can use this in finally blocks without
			// nesting try.
			ODKLog.w("close io exception");
		}
	}


	/**
	 * 获取异常堆栈的错误信息
	 * @param t
	 * @param maxLength 最大堆栈信息长度
	 * @return
	 */
	public static String getErrorTrace(final Throwable t, int maxLength) {
		String trace = "";
		if (t != null) {
			// A null throwable or a non-positive maxLength yields "" without formatting the trace.
			if (maxLength > 0) {
				PrintWriter pw = null;
				try {
					StringWriter writer = new StringWriter();
					pw = new PrintWriter(writer);
					t.printStackTrace(pw);
					pw.flush();
					trace = writer.toString();
					if (trace != null) {
						if (trace.length() > maxLength) {
							// Truncates to the first maxLength characters, which keeps the
							// outermost frames.
							trace = trace.substring(0, maxLength);
						}
					} else {
						trace = "";
					}
				} catch (Throwable avoidBreak) {
					ODKLog.w("getErrorInfo", avoidBreak);
					trace = "";
				} finally {
					closeIo(pw);
				}
			}
		}
		return trace;
	}

}
