/*
 * Keeps the state used to report playback to a log service: a uuid, the current channel and the
 * start time. The periodic time report works as a chain. TimeRunnable rebuilds the field map and
 * starts TimeHttpPostTask on the thread pool, and that task's onPostExecute calls time on the UI
 * thread. getTimeParamMap reads uuid, currentChannel and preTime, so these must be set before a
 * TimeRunnable runs.
 */
package com.belviza.tvlive.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.belviza.tvlive.entity.Channel;

import java.util.HashMap;

public class LetvLogUtils {
	private static final boolean isOpen = false;
	private Context mContext;
	private int statusCode;
	private String uuid;
	private Runnable runnable;
	private HashMap<String, String> timeParamMap;
	private static final String INIT_URL = "http://log.tvlog.example/api/log/tvplus/init";
	private static final String PLAY_URL = "http://log.tvlog.example/api/log/tvplus/play";
	private static final String TIME_URL = "http://log.tvlog.example/api/log/tvplus/time";
	private static final String END_URL = "http://log.tvlog.example/api/log/tvplus/end";
	private Channel currentChannel;
	private Handler timeHandler;
	/**
	 * Start time in epoch milliseconds; the "dur" field measures elapsed time from it.
	 */
	private long preTime = 0;

	public LetvLogUtils(Context context) {
		this.mContext = context;
	}

	public void init(final Channel channel, Channel preChannel) {

	}

	/**
	 * Replaces timeParamMap on every call, and currentChannel must be non-null. "dur" is whole
	 * seconds, truncated by integer division; for example 65,432 ms since preTime gives "65".
	 */
	private void getTimeParamMap() {
		timeParamMap = new HashMap<String, String>();
		timeParamMap.put("sv", "2.0");
		timeParamMap.put("mac", DataUtils.getMac());
		timeParamMap.put("ver", DataUtils.getVersionCode(mContext));
		timeParamMap.put("vern", DataUtils.getVersionName(mContext));
		timeParamMap.put("hwBrand", android.os.Build.BRAND);
		timeParamMap.put("hwDevice", android.os.Build.DEVICE);
		timeParamMap.put("hwModel", android.os.Build.MODEL);
		timeParamMap.put("hwHardware", android.os.Build.HARDWARE);
		timeParamMap.put("hwId", android.os.Build.ID);
		timeParamMap.put("hwSerial", android.os.Build.SERIAL);
		timeParamMap.put("uuid", uuid);
		timeParamMap.put("ch", currentChannel.id);
		timeParamMap.put("chn", currentChannel.name);
		timeParamMap.put("dur", (System.currentTimeMillis() - preTime) / 1000
				+ "");
	}

	public void play(Channel channel) {

	}

	public void time() {

	}

	public void end() {
		
	}

	/**
	 * Posts one time report with a 3000 ms timeout, then calls time on the UI thread whatever the
	 * result.
	 */
	class TimeHttpPostTask extends AsyncTask<Void, Void, String> {

		private HashMap<String, String> paramMap;

		public TimeHttpPostTask(HashMap<String, String> paramMap) {
			this.paramMap = paramMap;
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.e("tvlive", "letvlog time");
			return HttpUtils.doPost(TIME_URL, paramMap, 3000);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			time();
		}

	}

	/**
	 * Uses THREAD_POOL_EXECUTOR, so the post can run alongside other AsyncTasks instead of waiting
	 * behind them on the default serial executor.
	 */
	private class TimeRunnable implements Runnable {

		@Override
		public void run() {
			getTimeParamMap();
			new TimeHttpPostTask(timeParamMap)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}
}
