package com.alvilin.plugincenter.misc.statistic.old;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alvilin.common.setting.DefaultURL;

import java.io.Closeable;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppStatistics {

	private static String TAG						= "AppStatistics";

	private static String CUSTOM_UPLOAD_URL 		= DefaultURL.getCustomUploadUrl();
	
	private static final int MSG_UPLOAD_INSTALLED_APP 	    = 0x1;
	
	private static final int MAX_FAIL_TIME 		    		= 3;

	private Context mContext;
	private Handler mTaskHandler;
	private String mDeviceId;
	
	private static AppStatistics sInstance;

	private int mFailedTime;

	private AppStatistics(Context context) {
		mContext = context;
	}
	
	public static AppStatistics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppStatistics(context);
		}
		return sInstance;
	}
	
	public static void setStatisticDomain(String domain) {
		if (!TextUtils.isEmpty(domain)) {
			CUSTOM_UPLOAD_URL = domain;
		}
	}

	public void start() {
		Log.i(TAG, "start >>>>>>>>>>");
		if (mTaskHandler == null) {
			HandlerThread taskThread = new HandlerThread("app_statistic");;
			taskThread.start();
			mTaskHandler = new TaskHandler(taskThread.getLooper());
		}
		
		sendTaskMessage(MSG_UPLOAD_INSTALLED_APP, 15 * 1000);
	}

	public void stop() {
		Log.i(TAG, "stop >>>> ");
		try {
			if (mTaskHandler != null) {
				mTaskHandler.removeCallbacksAndMessages(null);
				mTaskHandler.getLooper().quit();
				mTaskHandler = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendTaskMessage(int msg, int delay) {
		if (mTaskHandler != null) {
			mTaskHandler.removeMessages(msg);
			mTaskHandler.sendEmptyMessageDelayed(msg, delay);
			Log.i(TAG, "send task : " + msg + "   delay:  " + delay);
		}
	}
	
	private String getUploadAppString() {
		JSONArray installedApplist = getInstalledApps(mContext);
		String s;
		if (installedApplist.length() <= 0) {
			s = "";
		} else {
			JSONObject appInfo = new JSONObject();
			try {
				String appString = new JSONObject()
						.put("device_id", getDeviceId())
						.put("model", Build.MODEL)
						.put("packages", installedApplist).toString();

				appInfo.put("stat_id", "YOUR_STAT_ID");
				appInfo.put("content",
						Base64.encodeToString(appString.getBytes(), Base64.DEFAULT));
				
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			s = appInfo.toString();
		}
		
		return s;
	}

	private JSONArray getInstalledApps(Context context) {
		List<PackageInfo> packs = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_ACTIVITIES);

		JSONArray appArr = new JSONArray();
		for (PackageInfo pack : packs) {
			try {
				if (!isSystemApp(pack)) {
					appArr.put(pack.packageName);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return appArr;
	}

	private boolean isSystemApp(PackageInfo pack) {
		return ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
	}
	
	private String getDeviceId() {
		if (TextUtils.isEmpty(mDeviceId)) {
			mDeviceId = getDeviceId(mContext);
		}
		return mDeviceId;
	}

	private String getDeviceId(Context context) {
		String deviceid = Settings.System.getString(context.getContentResolver(), "alvilin.deviceid.uuid");

		if(TextUtils.isEmpty(deviceid)){
			deviceid = Settings.System.getString(context.getContentResolver(), "cigot.deviceid.uuid");
			deviceid = !TextUtils.isEmpty(deviceid) ? deviceid
					: Settings.System.getString(context.getContentResolver(), "uuid");
		}
		return deviceid;
	}

	public static void isBackground(Context context) {
		ActivityManager systemService = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			for (RunningAppProcessInfo appProcess : systemService
					.getRunningAppProcesses()) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean postStringToServer(String url, String content) {
		InputStream is = null;
		HttpClient httpClient = createHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity strEntity = new StringEntity(content, "UTF-8");
			strEntity.setContentType("application/json");
			httpPost.setEntity(strEntity);
			HttpResponse response = httpClient.execute(httpPost);
			int responseCode = response.getStatusLine().getStatusCode();

			Log.i(TAG, "post >>> "+content);
			Log.i(TAG, "response code >>> "+responseCode);
			if (responseCode == HttpStatus.SC_OK) {
				return true;
			}
			response.getEntity().consumeContent();

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeIO(is);
		}
		Log.v(TAG, "post string to server failed");
		return false;
	}

	private static HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
		HttpConnectionParams.setSoTimeout(params, 15 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return params;
	}

	private static DefaultHttpClient createHttpClient() {
		SchemeRegistry supportedSchemes = new SchemeRegistry();

		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));
		HttpParams httpParams = createHttpParams();
		HttpClientParams.setRedirecting(httpParams, true);
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				httpParams, supportedSchemes);
		return new DefaultHttpClient(ccm, httpParams);
	}

	private static void closeIO(Closeable io) {
		if (io != null) {
			try {
				io.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void uploadInstalledApp() {
		long lastUploadTime = Settings.System.getLong(mContext.getContentResolver(),
				"alvilin_app_upload_time", 0);
		long currentTime = System.currentTimeMillis();
		if (!isSameDay(lastUploadTime, currentTime)) {
			String appArr = getUploadAppString();
			boolean success = false;
			if (!TextUtils.isEmpty(appArr)) {
				success = postStringToServer(CUSTOM_UPLOAD_URL, appArr.replace("\\n", "\n"));
			}
			if (!success) {
				sendTaskMessage(MSG_UPLOAD_INSTALLED_APP, getFailedLoopDuration());
			} else {
				mFailedTime = 0;
				Settings.System.putLong(mContext.getContentResolver(), "alvilin_app_upload_time",
						currentTime);
				sendTaskMessage(MSG_UPLOAD_INSTALLED_APP, 60 * 60 * 1000);
			}
		} else {
			Log.i(TAG, "is same day , do nothing>>>>>>>>>>>>>>");
			sendTaskMessage(MSG_UPLOAD_INSTALLED_APP, 60 * 60 * 1000);
		}
	}
	
	// Retry delay grows by 10 seconds per failure; after MAX_FAIL_TIME failures wait an hour.
	private int getFailedLoopDuration() {
		mFailedTime++;
		int i;
		if (mFailedTime < MAX_FAIL_TIME) {
			i = 10 * 1000 * mFailedTime;
		} else {
			mFailedTime = 0;
			i = 60 * 60 * 1000;
		}
		return i;
	}
	
	private boolean isSameDay(long time1, long time2) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return TextUtils.equals(simpleDateFormat.format(new Date(time1)),
				simpleDateFormat.format(new Date(time2)));
	}
	

	class TaskHandler extends Handler {

		public TaskHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_UPLOAD_INSTALLED_APP:
					uploadInstalledApp();
					break;
				default:
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
