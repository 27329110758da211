/*
 * Keeps one process-wide queue of plugin report entries, sends them through PluginUtils.report,
 * and persists unsent ones in a stored string. addToReportList appends to the queue.
 * reportException runs on a background executor: it first replays entries that an earlier
 * saveReportList stored under last_report_msg, clears that key, then sends and drops the queue.
 * saveReportList writes the queue to that key as a JSON array and empties it. The synchronized
 * methods and the block in reportException all lock on the single instance, so these steps do not
 * interleave.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.shellmodule.ThreadPoolMng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginReportMng {

	private static final String TAG = "PluginReportMng";
	/**
	 * Created lazily by addToReportList and set back to null after each send, so readers must
	 * expect null; getReportList returns this live list.
	 */
	public List<PluginReportInfo> mReportInfos = null;
	private static PluginReportMng mInstance;

	private PluginReportMng() {
		super();
	}

	public synchronized static PluginReportMng getInstance() {
		if (mInstance == null) {
			mInstance = new PluginReportMng();
		}

		return mInstance;
	}

	/**
	 * Called only from reportException's locked block; sends entries in insertion order, then
	 * drops the list so the next add starts a fresh one.
	 */
	private void reportLoadList() {
		if (mReportInfos == null || mReportInfos.isEmpty()) {
			return;
		}

		for (int i = 0; i < mReportInfos.size(); i++) {
			PluginReportInfo reportInfo = mReportInfos.get(i);
			PluginUtils.report(reportInfo.getCode(), reportInfo.getPluginInfo(),
					reportInfo.getMessage());
			
			Log.i(TAG, "reportLoadList report code = " + reportInfo.getCode()
					+ " pluginname= "+(reportInfo.getPluginInfo() == null ? null : reportInfo.getPluginInfo().getPluginName())
					+ " version = "+(reportInfo.getPluginInfo() == null ? null : reportInfo.getPluginInfo().getPluginVersion())
					+ " msg = " + reportInfo.getMessage());
		}
		mReportInfos.clear();
		mReportInfos = null;
	}

	public synchronized void addToReportList(int code, PluginInfo pluginInfo,
			String message) {
		if (mReportInfos == null) {
			mReportInfos = new ArrayList<PluginReportInfo>();
		}

		PluginReportInfo reportInfo = new PluginReportInfo(code, pluginInfo,
				message);
		mReportInfos.add(reportInfo);
	}
	
	public List<PluginReportInfo> getReportList(){
		return mReportInfos;
	}

	public void reportException() {
		ThreadPoolMng.getInstance().getCommonBgExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				synchronized (PluginReportMng.this) {
					try {
						String localMsg = PluginUtils.getString(
								UniSDKShell.getContext(),
								"last_report_msg", null);
						if (!TextUtils.isEmpty(localMsg)) {
							JSONArray jsonArray = new JSONArray(localMsg);
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.optJSONObject(i);
									int code = object.optInt("code");
									String msg = object.optString("msg");
									String name = object
											.optString("plugin_name");
									int version = object
											.optInt("version");
									
									// A fresh PluginInfo has directory type 0, so setPluginVersion
									// here stores 0 rather than the saved version.
									PluginInfo pInfo = new PluginInfo();
									pInfo.setPluginName(name);
									pInfo.setPluginVersion(version);
									PluginUtils.report(code, pInfo, msg);
								}
							}
							
							Log.i(TAG, "report local error = "+localMsg);
							
							// Reached only after every saved entry has been passed to report; a
							// parse error jumps to the catch, skipping both this clear and the
							// queue send.
							PluginUtils.saveString(UniSDKShell.getContext(),
									"last_report_msg", null);
						}

						reportLoadList();
					} catch (Exception e) {
						Log.e(TAG, "report local parse error!");
					}
				}
			}
		});
	}

	public synchronized void saveReportList() {
		if (mReportInfos == null || mReportInfos.isEmpty()) {
			return;
		}
		
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < mReportInfos.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("code", mReportInfos.get(i).getCode());
				object.put("msg", mReportInfos.get(i).getMessage());

				if (mReportInfos.get(i).getPluginInfo() != null) {
					PluginInfo pluginInfo = mReportInfos.get(i).getPluginInfo();
					object.put("plugin_name",
							pluginInfo.getPluginName());
					object.put("version",
							pluginInfo.getPluginVersion());
				}
				jsonArray.put(object);

				// Rewritten on each pass with the array built so far, so after the loop the key
				// holds all entries; three entries write one, two, then three objects.
				PluginUtils.saveString(UniSDKShell.getContext(),
						"last_report_msg", jsonArray.toString());
			}
		} catch (Exception e) {

		}

		// Runs after the try whether or not saving succeeded; unlike reportLoadList, it keeps the
		// emptied list instead of setting it to null.
		mReportInfos.clear();
	}
}
