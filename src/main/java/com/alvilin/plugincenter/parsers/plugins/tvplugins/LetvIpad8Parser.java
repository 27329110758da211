/*
 * Resolves a live TV stream into a local playback address, in one of two modes fixed at
 * construction. In the launcher process it builds the address itself: it fetches a recommended
 * node list, asks CdeService for a stream URL and wraps that URL, base64-encoded, in a loopback
 * proxy address. In any other process it binds a live service and forwards each request to it,
 * converting the JSON request to a Bundle and the reply back to JSON. executeTask is the entry
 * point, and the client path works only after the asynchronous bind has delivered the service.
 */
package com.alvilin.plugincenter.parsers.plugins.tvplugins;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.letv.pp.service.CdeService;
import com.letv.pp.service.LeService;
import com.alvilin.livetv.service.ILiveService;
import com.alvilin.plugincenter.parsers.AbstractParser;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class LetvIpad8Parser extends AbstractParser {
	private static final String TAG = "LetvIpad8Parser";
	
	private Context mContext;
	//true:处理者作为服务端提供服务，false:处理者作为客户端调用LiveService中的服务。
	private boolean mIsService = false;
	/**
	 * Set from the bind callback and null until the connection arrives, so parse requests return
	 * null before then.
	 */
	private ILiveService mP2pService;
	/**
	 * Created only in service mode; parseBiz is reached only from that mode.
	 */
	private CdeService mCde;

	public LetvIpad8Parser(Context context) {
		super(context);
		mContext = context;
		
		//判断当前进程名是否是"com.qsp.launcher"：如果是则该处理者直接使用CdeService提供服务；如果不是则绑定LiveService调用其中的服务。
		String current_process_name = getCurProcessName(mContext);
		
		// A null process name falls into the client branch.
		if ("com.qsp.launcher".equals(current_process_name)) {
			mIsService = true;
			mCde = new CdeService();
			System.out.println("start cdeservice $$$$$$$$$$$$$$$$$$$$$$   " + android.os.Process.myPid());
		}else {
			//为处理者作为客户端调用LiveService中的服务。
			mIsService = false;
			bindService(mContext);
			System.out.println("bind service $$$$$$$$$$$$$$$$$$$$$$   " + android.os.Process.myPid());
		}
	}
	
	/**
	 * Scans the running processes for the one whose pid matches this process; returns null if none
	 * matches or the lookup throws.
	 */
	private String getCurProcessName(Context context) {
		try {
			int pid = android.os.Process.myPid();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	private void bindService(Context context) {
		Intent it = new Intent("alvilin.intent.action.LIVESERVICE");
		// The live service is this app's own; Android 5+ binds only explicit intents.
		it.setPackage(context.getPackageName());
		// Binding is asynchronous: this returns before mP2pService is set, which happens in
		// onServiceConnected.
		context.bindService(it, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mP2pService = ILiveService.Stub.asInterface(service);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Returns "&must=<node>" for one node picked at random, or an empty string when the request
	 * fails, the recommend field is absent or it holds no comma.
	 */
	public String getLetvInfo() {
		String letvinfo = "http://g3.letv.com/r?format=1";
		String data = null;
		try {
			data = execHttpClient(new HttpGet(letvinfo));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		// Backslashes and spaces are removed so the regex below sees the recommend value without
		// escape characters.
		data = data.replace("\\", "").replace(" ", "");
		String must = null;
		if (data != null && data.contains("\"recommend\":\"") && data.contains("\"recommend\":\"")) {
			must = getRegularStr(data, "\"recommend\":\"(.*?)\"");
			if (must != null && must.contains(",")) {
				//随机选取一个推荐节点
				String[] musts = must.split(",");
				// Example: for "a,b,c" the length is 3, so i is 0, 1 or 2, since Math.random() is
				// below 1.
				int i = (int)(Math.random() * musts.length);
				must = musts[i];
				must = "&must=" + must;
				return must;
			}
		}
		return "";
	}
	
	/**
	 * Returns group 1 of the last match, since each find overwrites the result; null when nothing
	 * matches.
	 */
	private static String getRegularStr(String content, String reg) {
		String result = null;
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(content);
		while (m.find())
			result = m.group(1);
		return result;
	}
	
	private String parseBiz(JSONObject json) throws Exception {
		String url = json.optString("url");
		String vid = url.split("/")[5];
		String letvInfo = getLetvInfo();
		String biz =  mCde.getURLFromLinkShell(String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1014&playid=1&termid=4&pay=0&ostype=macos&hwtype=iphone&format=1&expect=1&must=%s", 
				vid, letvInfo));
		// The stream URL is base64-encoded so it fits in the url query parameter of the loopback
		// proxy on LeService.Port.
		biz = String.format("http://127.0.0.1:%s/play?enc=base64&url=%s&mediatype=m3u8", LeService.Port, base64_encode(biz));
		return biz;
	}
	public static String base64_encode(String text) {
		byte[] input = text.getBytes();
		String encodeStr = Base64.encodeToString(input, Base64.DEFAULT);
		// Base64.DEFAULT breaks its output into lines, so line breaks are stripped to keep the
		// value a single query parameter.
		encodeStr = encodeStr.replaceAll("[\n\r]", "").trim();
		return encodeStr;
	}
	//暂时只转换字符串之间的Json-->Bundle
	private Bundle json2Bundle(JSONObject json) {
		try {
			if (json != null) {
				Iterator<?> it = json.keys();
				if (it != null) {
					Bundle bundle = new Bundle();
					while (it.hasNext()) {
						 Object key_obj = it.next();
						 if (key_obj instanceof String) {
							 Object value = json.opt((String) key_obj);
							 // Only String values are copied; numbers, booleans and nested objects
							 // are dropped.
							 if (value instanceof String) {
								 bundle.putString((String) key_obj, (String) value);
								 System.out.println("json2Map >>>>>> key : " + key_obj + " value : " + json.opt((String) key_obj));
							 }
						 }
					}
					return bundle;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Null when the JSON is null or reading it throws.
		return null;
	}
	
	//Bundle-->JSONObject
	private JSONObject bundle2JSONObject(Bundle bundle) {
		try {
			if (bundle != null) {
				JSONObject json = new JSONObject();
				Set<String> keys = bundle.keySet();
				Iterator<String> it = keys.iterator();
				while(it.hasNext()){
					String key = it.next();
					// Each key is copied on its own, so a value that put rejects is logged and
					// skipped without losing the rest.
					try {
						if (key instanceof String) {
							json.put(key, bundle.get(key));
							System.out.println("map2JSONObject >>>>>> key : " + key + " value : " + json.opt(key));
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				return json;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * 作为服务端时直接解析出播放地址并写入playUrl；作为客户端时交给LiveService执行并返回其结果，失败时返回null。
	 */
	private JSONObject parsePlayUrl(JSONObject json) {
		try {
			if (mIsService) {
				String playUrl = parseBiz(json);
				// The address is written into the caller's own JSON object, with "error" when none
				// came back.
				if (!TextUtils.isEmpty(playUrl)) {
					json.put("playUrl", playUrl.toString());
				}else {
					json.put("playUrl", "error");
				}
			} else if (mP2pService != null){
				Bundle bundle = json2Bundle(json);
				if (bundle != null) {
					Bundle resultBundle = mP2pService.execteTask(bundle);
					if (resultBundle != null) {
						//执行被共享的服务。
						System.out.println("get result from p2p service @@@@@@@@@@@");
						// The reply replaces the request entirely; request fields the service did
						// not return are not kept.
						json = bundle2JSONObject(resultBundle);
					}else {
						json = null;
					}
				}else {
					json = null;
				}
			}else {
				json = null;
			}
		} catch (Exception e) {
			json = null;
			e.printStackTrace();
		}
		return json;
	}
	
	

	/**
	 * 处理parse_tv与release命令
	 */
	public JSONObject executeTask(JSONObject json) {
		try{
			String command = json.optString("command");

			if ("parse_tv".equals(command)){
				json = parsePlayUrl(json);
			} else if ("release".equals(command)) {
				// Release applies only in client mode once connected: the command is forwarded and
				// then the binding is dropped; in service mode it does nothing.
				if (mP2pService != null) {
					Bundle bundle = json2Bundle(json);
					if (bundle != null) {
						mP2pService.execteTask(bundle);
					}
					
					mContext.unbindService(mConnection);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Commands other than parse_tv and release come back unchanged.
		return json;
	}
}
