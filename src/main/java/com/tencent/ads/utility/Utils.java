/*
 * Shared helpers for the ad SDK: initParams stores the application context and screen metrics in
 * static fields that SystemUtil and the methods here read, so it must run before anything that
 * touches CONTEXT. Other methods decode and cache asset images, subsample file images to the
 * screen width, fetch text over HTTP, cache middle-page JSON by URL hash, test URLs against
 * AdStore's intercept patterns, and keep string and long settings in one private preferences file.
 * getUserData turns SystemUtil.getUserMap into a URL-encoded query string and hands it to
 * EncryptUtil.
 */
package com.tencent.ads.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ads.service.AdStore;
import com.tencent.tads.main.SLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class Utils {
	
	/**
	 * Application context set once by initParams; the preference and toast helpers dereference it
	 * without a null check.
	 */
	public static Context CONTEXT = null;
	
	private static final String TAG = "Utils";
	
	/**
	 * Preferences file shared by both getPreference/putPreference pairs and by the MAC address
	 * SystemUtil saves.
	 */
	private static final String PREFERNCE_NAME = "ads.utility.Utils";
	
	/**
	 * Filled by initParams: sWidth holds the shorter and sHeight the longer screen side in pixels,
	 * whatever the orientation.
	 */
	public static int sWidth;
	public static int sHeight;
	public static float sDensity;
	public static float sDpi;
	public static float sXDpi;
	public static float syDpi;
	
	public static String cType;
	
	public static void initParams(Context c) {
		// Only the first call with a non-null context takes effect; later calls keep the old
		// metrics even after a configuration change.
		if (c != null && CONTEXT == null) {
			CONTEXT = c.getApplicationContext();
			WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			sWidth = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);
			sHeight = Math.max(outMetrics.heightPixels, outMetrics.widthPixels);
			// Rounds density to two decimals, e.g. 2.625 times 100 is 262.5, rounds to 263, and
			// gives 2.63.
			sDensity = Math.round(outMetrics.density * 100) / 100f;
			sDpi = outMetrics.densityDpi;
			sXDpi = outMetrics.xdpi;
			syDpi = outMetrics.ydpi;
		}
	}
	
	/**
	 * A size given for a 1080P screen, scaled to a screen whose shorter side is width.
	 */
	public static int getValueRelativeTo1080P(int width, int value) {
		// Integer arithmetic multiplies before dividing so precision is kept to the end, e.g.
		// width 720 and value 96 give 96*720/1080 = 64.
		return value * width / 1080;
	}

	/** The TV title-safe margin at the top and bottom: 5% of a 1080P screen's height, scaled. */
	public static int getVerticalSafeMargin(int width) {
		return getValueRelativeTo1080P(width, 54);
	}

	/** The TV title-safe margin at the sides: 5% of a 1080P screen's width, scaled. */
	public static int getHorizontalSafeMargin(int width) {
		return getValueRelativeTo1080P(width, 96);
	}

	/**
	 * 读取资源文件
	 * 
	 * @param context 上下文对象
	 * @param filename 资源名
	 * @return
	 */
	public static Bitmap bitmapFromAssets(Context context, String filename) {
		// Returns null when the asset cannot be opened or decoding runs out of memory; unlike
		// drawableFromAssets, nothing is cached.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(context.getAssets().open(filename));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * 
	 * 中间页JSON缓存
	 * 
	 */
	private static final HashMap<String ,String> JSONMAP = new HashMap<String ,String>();
	
	// 图片缓存
	private static final HashMap<String ,Drawable> CACHE = new HashMap<String ,Drawable>();

	/**
	 * 读取assets目录下的图片
	 * 
	 * @param fileName 图片名
	 * @param scale 缩放比例
	 * @return 图片
	 */
	public static Drawable drawableFromAssets(String fileName, float scale) {
		Drawable d = null;
		// Results are cached under the file name and scale joined as text, e.g. "logo.png" at 1.5
		// becomes key "logo.png1.5".
		if (Utils.CONTEXT != null && !TextUtils.isEmpty(fileName)) {	
			String key = fileName + scale;
			if (CACHE.containsKey(key)) {
				d = CACHE.get(key);
			} else {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeStream(Utils.CONTEXT.getAssets()
							.open(fileName));
					// Scaled sizes are truncated, e.g. 200x100 at 0.75 gives 150x75; the original
					// is recycled only when createScaledBitmap returned a different object, so the
					// returned bitmap is never recycled.
					if (scale != 1 && bitmap != null) {
						int newHeight = (int) (bitmap.getHeight() * scale);
						int newWidth = (int) (bitmap.getWidth() * scale);
						Bitmap orignal = bitmap;
						bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
						if (bitmap != orignal) {
							orignal.recycle();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				// A failed decode is not cached, so the next call tries the asset again.
				if (bitmap != null) {
					d = new BitmapDrawable(Utils.CONTEXT.getResources(), bitmap);
					CACHE.put(key, d);
				}
			}
		}
		return d;
	}
	
	public static Bitmap fromFileToBitmap(String mPath) {
		SLog.d(TAG, "fromFileToBitmap: " + mPath);
		Bitmap bitmap = null;
		File fileTmp = new File(mPath);
		// Returns null for a missing file or when decoding fails for lack of memory or an illegal
		// argument.
		if (fileTmp.exists()) {
			try {
				BitmapFactory.Options opts = getOptions(mPath);
				bitmap = BitmapFactory.decodeFile(mPath, opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * 图片的解码选项，用于图片的处理
	 * 
	 * @param path 图片路径
	 */
	private static BitmapFactory.Options getOptions(String path) {
		// Null for an empty path, in which case decodeFile uses its default options.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		int width = Utils.sWidth;
		// 创建BitmapFactory.Options对象 opts
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 仅获取图片的size
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// 如果原始宽度有效
		if (opts.outHeight > 0 && opts.outWidth > 0) {
			// 采样比例
			opts.inSampleSize = 1;
			// Each pass raises the sample size by one while doubling the width threshold; e.g. a
			// 3000-pixel-wide image on a 1080 screen: 3000>1080 gives 2 and threshold 2160,
			// 3000>2160 gives 3 and 4320, then the loop stops at 3. A zero screen width skips the
			// loop.
			while (width > 0 && opts.outWidth > width) {
				// 逐步增大采样比例
				opts.inSampleSize++;
				width <<= 1;
			}
		}
		// Reset so the caller's decodeFile produces pixels rather than only bounds.
		opts.inJustDecodeBounds = false;
		return opts;
	}
	
	/**
	 * Fetch a URL
	 * 
	 * @param url the url to be fetched
	 * @return
	 */
	public static InputStream fetchUrl(String url) {
		// Returns the live response stream only for status 200, and the caller owns it; any other
		// status or an exception gives null.
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response = httpclient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == 200) {
				return response.getEntity().getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @param in
	 * 
	 * @return
	 * @throws IOException if failed to read the input stream
	 */
	public static String readInputStreamAsString(InputStream in)
			throws IOException {

		// Line breaks are dropped, so lines a and b come back as "ab"; bytes are decoded with the
		// platform default charset and the stream is left open.
		InputStreamReader inputStreamReader = new InputStreamReader(in);
		StringBuilder sb = new StringBuilder();

		BufferedReader br = new BufferedReader(inputStreamReader);
		String read = br.readLine();

		while (read != null) {
			sb.append(read);
			read = br.readLine();
		}
		return sb.toString();
	}
	
	/**
	 * Fetch the content of a url
	 * 
	 * @param url
	 *            the url to be fetched
	 * @return
	 */
	public static String fetchText(String url) {
		String text = null;
		// Null when the fetch fails or reading throws.
		InputStream is = Utils.fetchUrl(url);
		if (is != null) {
			try {
				text = Utils.readInputStreamAsString(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return text;
	}

	/**
	 * 获取中间页JSON字符串
	 * 
	 * @param msg 回调消息
	 * @param orignal 链接
	 */
	public static final void fetchMiddelPageJson(final Message msg, final String orignal) {
		// Nothing is sent when msg is null or the URL is empty; otherwise the message is sent
		// exactly once.
		if (msg != null && !TextUtils.isEmpty(orignal)) {
			String key = toMd5(orignal);
			String cached;
			synchronized (JSONMAP) {
				cached = JSONMAP.get(key);
			}
			// A cache hit delivers the message synchronously on the calling thread; a miss fetches
			// on a new thread and delivers from there.
			if (cached != null) {
				msg.obj = cached;
				msg.sendToTarget();
			} else {
				new Thread(new Runnable(){
					@Override
						public void run() {
							String key = toMd5(orignal);
							String json = fetchText(orignal);
							// Only successful fetches are cached; a failure still sends the
							// message with a null obj, so the handler must accept null.
							if (json != null) {
								synchronized (JSONMAP) {
									JSONMAP.put(key, json);
								}
							}
							msg.obj = json;
							msg.sendToTarget();
						}

				}).start();
			}
		}
	}
	
	/**
	 * 判断是否是图片，并取出图片后缀
	 * @param filename
	 */
	public static String parseImageExtension(String filename) {
		// Returns the suffix from the last dot, dot included, e.g. "a.b.png" gives ".png"; a name
		// without a dot makes substring(-1) throw.
		int idx = filename.lastIndexOf(".");
		return filename.substring(idx);
	}
	
	 /**
	  * 数字字符串判断
	  * @param str
	  * @return
	  */
	public static boolean isNumeric(String str) {
		boolean ret = false;
		if (str != null && !"".equals(str)) {
		    // With matches the whole string must be ASCII digits; the empty string was excluded
		    // above because the pattern accepts it. "007" passes, "-1" and "1.5" do not.
		    Pattern pattern = Pattern.compile("[0-9]*");
		    Matcher isNum = pattern.matcher(str);
			if (isNum.matches()) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 判空
	 * @param collection
	 * @return
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.size() == 0;
	}
	
	/**
	 * 判空
	 * @param arr
	 * @return
	 */
	public static boolean isEmpty(Object[] arr) {
		return arr == null || arr.length == 0;
	}
	
	/**
	 * 获取字符串的md5
	 * @param src
	 * @return
	 */
	public static String toMd5(String src) {
		// Yields 32 lowercase hex digits of the bytes of src in the platform default charset; a
		// null src throws, and a missing MD5 algorithm returns "error".
		String ret = null;
		try {
		    MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(src.getBytes());
			byte[] messageDigest = algorithm.digest();
			ret = toHexString(messageDigest, "");
		} catch (NoSuchAlgorithmException e) {
			SLog.e("Md5 encode failed! " + e.getMessage());
			ret = "error";
		}
		return ret; 
	}
	
	/**
	 * byte字节数组转16进制字符串
	 * @param bytes
	 * @param pad
	 * @return
	 */
	public static String toHexString(byte[] bytes, String pad) {
		StringBuilder hexString = new StringBuilder();
		for (byte b: bytes) {
			// Bytes below 0x10 get a leading zero so each byte is two digits, e.g. 0x0A becomes
			// "0a"; pad follows every byte, including the last.
			if ((b & 0xFF) < 0x10) {
				hexString.append("0" + Integer.toHexString(0xFF &b)).append(pad);
			} else {
				hexString.append(Integer.toHexString(0xFF &b)).append(pad);
			}
		}
		return hexString.toString();
	}
	
	/**
	 * 从多个参数的链接中获得指定参数值
	 */
	public static String getValueFromLink(String link, String key){
		if(TextUtils.isEmpty(link)||TextUtils.isEmpty(key)){
			return null;
		}
		// Takes everything after the first '?', or the whole link when there is none, before
		// splitting it into pairs.
		int pos = link.indexOf("?");
		String value = null;
		if(pos>=0 && link.length()>pos){
			value = link.substring(pos+1);
		}else{
			value = link;
		}
		String[] asv = value.split("&");
		for(String valueTmp:asv){
			String[] keyValue = valueTmp.split("=");
			// A pair needs exactly one '=' and a non-empty value, so "a=b=c" and "a=" are skipped;
			// the name only has to end with key, so key "id" also matches "vid", and the first
			// such pair wins.
			if( keyValue.length == 2 && keyValue[0]!=null && keyValue[0].endsWith(key)){
				return keyValue[1];
			}
		}
		return null;
	}

	public static String inputStream2String(InputStream in) throws Exception {
		int BUFFER_SIZE = 4096;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);
		data = null;
		// ISO-8859-1 maps each byte to one char, so string2InputStream turns this result back into
		// the same bytes.
		return new String(outStream.toByteArray(), "ISO-8859-1");
	}

	public static InputStream string2InputStream(String in) throws Exception {
		ByteArrayInputStream is = new ByteArrayInputStream(in
				.getBytes("ISO-8859-1"));
		return is;
	}
	
	/**
	 * 配置黑白名单
	 */
	public static final boolean isIntercepted(String url) {
		boolean ret = false;
		if (TextUtils.isEmpty(url)) {
			// An empty or null URL is always intercepted.
			ret = true;
		} else {
			List<String> urlList = AdStore.getInstance().getInterceptList();
			boolean isWhiteList = AdStore.getInstance().isWhiteList();
			// 白名单模式下未匹配的链接被拦截，黑名单模式下匹配的链接被拦截
			if (urlList != null && urlList.size() != 0) {
				Iterator<String> iterator = urlList.iterator();
				if (iterator != null) {
					while (iterator.hasNext()) {
						String pattern = iterator.next();
						// A pattern that fails to compile is removed through the iterator from the
						// list AdStore returned, and matching goes on with the next one.
						if (!TextUtils.isEmpty(pattern)) {
							try {
								// String.matches requires the whole URL to match; the first
								// matching pattern decides: intercepted in blacklist mode, allowed
								// in whitelist mode.
								if (url.matches(pattern)) {
									if (!isWhiteList) {
										ret = true;
									}
									return ret;
								}
							} catch (PatternSyntaxException e) {
								// 如果正则解析错误，则在链接匹配的时候将这条正则忽略
								iterator.remove();
							}
						}
					}
					// No pattern matched: whitelist mode intercepts the URL, blacklist mode lets
					// it through.
					ret = isWhiteList;
				}
			}
		}
		return ret;
	}
	
	/**
	 * 获取加密后的用户数据
	 */
	public static final String getUserData() { 
		Map<String, String> data = SystemUtil.getUserMap();
		StringBuilder userDataBuilder = new StringBuilder();
		// Entries follow HashMap iteration order, so the order of parameters is not fixed.
		for (Map.Entry<String, String> en : data.entrySet()) {
			String encodedValueStr = "";
			try {
				// Spaces become %20 instead of +; a null value makes encode throw, which is
				// caught, so the key is sent with an empty value, e.g. "androidid=".
				encodedValueStr = URLEncoder.encode(en.getValue(), "UTF-8")
						.replace("+", "%20");
			} catch (Exception e) {
				e.printStackTrace();
			}
			userDataBuilder.append(en.getKey()).append("=")
					.append(encodedValueStr).append("&");
		}
		if (userDataBuilder.length() > 0) {
			// Removes the trailing '&'; an empty map hands an empty string to the encryptor.
			userDataBuilder.deleteCharAt(userDataBuilder.length() - 1);
		}
		return EncryptUtil.encryptUserData(userDataBuilder.toString());
	}
	
	/**
	 * Whether the device can show H5 (web) pages, i.e. has the system WebView. Needs CONTEXT.
	 */
	public static final boolean isH5Supported() {
		return CONTEXT != null && CONTEXT.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
	}

	public static final boolean isHttpUrl(String url) {
		boolean ret = false;
		if (url != null) {
			if(url.startsWith("http://") || url.startsWith("https://")) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 获取系统参数
	 * 
	 * @param key 参数key 
	 * @param defaultVal 默认值
	 */
	public static final String getPreference(String key, String defaultVal) {
		// Throws if initParams has not set CONTEXT; string and long values share one file, and
		// reading a key with the other type's getter throws ClassCastException.
		SharedPreferences p = CONTEXT.getSharedPreferences(PREFERNCE_NAME,
				Context.MODE_PRIVATE);
		return p.getString(key, defaultVal);
	}
	
	/**
	 * 写入系统参数
	 * 
	 * @param key key
	 * @param val 值
	 */
	public static final void putPreference(String key, String val) {
		// commit writes synchronously on the calling thread before returning.
		CONTEXT.getSharedPreferences(PREFERNCE_NAME, Context.MODE_PRIVATE)
				.edit().putString(key, val).commit();
	}
	
	/**
	 * 获取系统参数
	 * 
	 * @param key 参数key 
	 * @param defaultVal 默认值
	 */
	public static final long getPreference(String key, long defaultVal) {
		SharedPreferences p = CONTEXT.getSharedPreferences(PREFERNCE_NAME,
				Context.MODE_PRIVATE);
		return p.getLong(key, defaultVal);
	}
	
	/**
	 * 写入系统参数
	 * 
	 * @param key key
	 * @param val 值
	 */
	public static final void putPreference(String key, long val) {
		CONTEXT.getSharedPreferences(PREFERNCE_NAME, Context.MODE_PRIVATE)
				.edit().putLong(key, val).commit();
	}
	
	public static final void shortToast(String info) {
		if (!TextUtils.isEmpty(info)) {
			// Empty text is ignored; the toast uses the application CONTEXT, so initParams must
			// have run.
			Toast.makeText(CONTEXT, info, Toast.LENGTH_SHORT).show();
		}
	}
}
