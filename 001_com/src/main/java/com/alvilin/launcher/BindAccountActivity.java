/*
 * Runs the account-binding screen: a background thread asks whether the device is bound, then
 * either the account-status fragment is shown or a pin code is fetched and the pairing fragment is
 * shown. ApiHelper calls run on a HandlerThread through BindWorkHandler, and their outcomes return
 * as broadcasts. The receiver registered in onStart turns those broadcasts into fragment swaps or
 * a new pin request on the main thread. A visible loading icon means no pin has arrived yet, and
 * onStart relies on this to resume retries after the screen was stopped. Pin fetches retry three
 * seconds apart, up to five times, before the error prompt is shown.
 */
package com.alvilin.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.ApiHelper;
import com.alvilin.base.util.StringUtils;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.launcher.widget.AccountStatusFragment;
import com.alvilin.launcher.widget.PairingFragment;
import com.alvilin.livevideo.R;

/**
 * Checks the bind state on a work thread, then uses broadcasts to show either the account status
 * fragment or the pairing fragment. The current pin code is returned by getPinCode and its
 * timeout by getPinTimeout.
 */
public class BindAccountActivity extends AlvilinActivity {

	private static final String TAG = "BindAccountActivity";

	// number of times need to get pin code before show error
	private static final int MAX_RETRY_COUNT = 5;

	// delay time between pincode request
	private static final long RETRY_DELAY = 3 * 1000;// 3sec

	// default pincode timeout
	private static final int PINCODE_TIMEOUT = 5 * 60;// 5min

	// work thread handle message
	private static final int MSG_GET_PINCODE = 1;
	private static final int MSG_CHECK_BIND_STATUS = 2;

	/**
	 * Set on the work thread just before CHANGE_PARING_FRAME is broadcast.
	 */
	private String pinCode = null;
	private int pinTimeout;
	/**
	 * Failed pin attempts since the last success; reset to 0 only when a pin arrives.
	 */
	private int retryCount;
	private TextView promptText;
	LoadIcon loadIcon;

	/**
	 * True until the first onStart, which alone triggers the bind-status check; later starts can
	 * only resume pin retries.
	 */
	private boolean firstStart = true;

	private BroadcastReceiver statusReceiver;

	private HandlerThread workThread;
	BindWorkHandler workHandler;

	/**
	 * Runs on workThread's looper, so blocking ApiHelper calls here do not stall the UI; it
	 * changes views only through setPromptVisible and reports every other outcome by broadcast.
	 */
	final class BindWorkHandler extends Handler {
		public BindWorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_PINCODE:
				// Registers first when ApiHelper holds no token, then asks for a pin.
				if (StringUtils.isEmpty(ApiHelper.getToken(BindAccountActivity.this))) {
					ApiHelper.register(BindAccountActivity.this);
				}
				String value = ApiHelper
						.getPinCode(BindAccountActivity.this);
				boolean pincodeGot = false;
				if (!StringUtils.isEmpty(value)) {
					// The reply must be "code,seconds": "1234,300" gives pinCode 1234 and a
					// 300-second timeout, while "1234" or ",300" counts as a failure and goes to
					// retry.
					String[] codeVal = value.split(",");
					if (codeVal == null || codeVal.length < 2
							|| StringUtils.isEmpty(codeVal[0])
							|| StringUtils.isEmpty(codeVal[1])) {
						pincodeGot = false;
					} else {
						pinCode = codeVal[0];
						pinTimeout = Integer.parseInt(codeVal[1]);
						// A negative timeout falls back to PINCODE_TIMEOUT, 300 seconds; zero is
						// kept as is.
						if (pinTimeout < 0) {
							pinTimeout = PINCODE_TIMEOUT;
						}
						pincodeGot = true;
					}
				}
				if (pincodeGot) {
					sendBroadcast(new Intent(
							"intent.action.CHANGE_PARING_FRAME"));
					// Reset so a later run of failures gets a fresh five attempts.
					retryCount = 0;
					setPromptVisible(false);
				} else {
					retryPinRequest();
				}
				break;
			case MSG_CHECK_BIND_STATUS:
				boolean isRegion = false;
				// A cached status, when present, replaces the live checkBindStatus call; isRegion
				// true means bound.
				if (ApiHelper.hasCachedBindStatus(BindAccountActivity.this)) {
					isRegion = !ApiHelper.isCachedUnbound(BindAccountActivity.this);
				} else {
					isRegion = ApiHelper.checkBindStatus(BindAccountActivity.this);
				}
				if (isRegion) {
					sendBroadcast(new Intent(
							"intent.action.CHANGE_BIND_STATUS_FRAME"));
				} else {
					sendBroadcast(new Intent(
							"intent.action.CHANGE_GET_PINCODE"));
				}
				break;			
			default:
				Log.w(TAG, "unknown message: " + msg.what);
				break;
			}
		}
	}

	/**
	 * Removing pending copies first keeps at most one queued message of each kind, so repeated
	 * retries or restarts never stack requests.
	 */
	private void sendDelayedMessage(int what, long delay) {
		workHandler.removeMessages(what);
		workHandler.sendEmptyMessageDelayed(what, delay);
		String msg;
		switch (what) {
		case MSG_GET_PINCODE:
			msg = "MSG_GET_PINCODE";
			break;
		case MSG_CHECK_BIND_STATUS:
			msg = "MSG_CHECK_BIND_STATUS";
			break;
		default:
			msg = "MSG_UNKNOW";
			break;
		}
		Log.i(TAG, "handle message:" + msg + " delay:" + delay);
	}

	/**
	 * Attempts are counted from 1: with MAX_RETRY_COUNT at 5, failures one to five each schedule a
	 * fetch 3 s later, and the sixth shows the prompt. Later calls also show the prompt until a
	 * successful fetch resets the count.
	 */
	private void retryPinRequest() {
		retryCount++;
		if (retryCount <= MAX_RETRY_COUNT) {
			sendDelayedMessage(MSG_GET_PINCODE, RETRY_DELAY);
		} else {
			setPromptVisible(true);
		}
	}

	/**
	 * Called from the work thread, so the view changes are posted to the UI thread; showing the
	 * prompt also hides a visible loading icon.
	 */
	private void setPromptVisible(final boolean visible) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (visible) {
					promptText.setVisibility(View.VISIBLE);
					if (loadIcon.getVisibility() == View.VISIBLE) {
						loadIcon.hideLoading();
					}
				} else {
					promptText.setVisibility(View.GONE);
				}

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		loadIcon = (LoadIcon) findViewById(R.id.load);
		promptText = (TextView) findViewById(R.id.prompt);
		// start work thread
		workThread = new HandlerThread("WorkThread");
		workThread.start();
		workHandler = new BindWorkHandler(workThread.getLooper());
		loadIcon.showLoading(getString(R.string.check_bind_status));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new receiver is made on each start and removed in onStop, so broadcasts sent while
		// stopped are missed; the loading-icon check below covers that gap.
		statusReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent receIntent) {
				// Any exception from a fragment swap is printed and dropped instead of being
				// thrown out of onReceive.
				try {
					String action = receIntent.getAction();
					if (action.equals("intent.action.CHANGE_BIND_STATUS_FRAME")) {
						Log.v(TAG,
								"receive ACTION_CHANGE_BIND_STATUS_FRAME intent, change to status frame");
						String tag = AccountStatusFragment.class.getName();
						loadIcon.hideLoading();
						FragmentManager fm = getSupportFragmentManager();
						// A fragment already attached under this tag is left in place, so repeated
						// broadcasts do not recreate it.
						boolean replace = fm.findFragmentByTag(tag) == null;
						if (replace) {
							Fragment fg = Fragment.instantiate(
									BindAccountActivity.this, tag);
							FragmentTransaction ft = fm.beginTransaction();
							ft.replace(R.id.bind_account_frame, fg, tag)
									.setTransition(FragmentTransaction.TRANSIT_NONE)
									.commit();
						}
					} else if (action.equals("intent.action.CHANGE_PARING_FRAME")) {
						Log.v(TAG,
								"receive ACTION_CHANGE_PARING_FRAME intent, change to paring frame");
						String tag = PairingFragment.class.getName();
						loadIcon.hideLoading();
						FragmentManager fm = getSupportFragmentManager();
						boolean replace = fm.findFragmentByTag(tag) == null;
						if (replace) {
							Fragment fg = Fragment.instantiate(
									BindAccountActivity.this, tag);
							FragmentTransaction ft = fm.beginTransaction();
							ft.replace(R.id.bind_account_frame, fg, tag)
									.setTransition(FragmentTransaction.TRANSIT_NONE)
									.commit();
						}
					} else if (action.equals("intent.action.CHANGE_GET_PINCODE")) {
						Log.v(TAG,
								"receive ACTION_GET_PINCODE intent");
						loadIcon.showLoading(getString(R.string.getting_pincode));
						// Hands the pin fetch to the work thread at once; if it fails, it
						// schedules the delayed retries itself.
						workHandler.sendEmptyMessage(MSG_GET_PINCODE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.CHANGE_PARING_FRAME");
		filter.addAction("intent.action.CHANGE_BIND_STATUS_FRAME");
		filter.addAction("intent.action.CHANGE_GET_PINCODE");
		registerReceiver(statusReceiver, filter);
		// The first start checks the bind state once the receiver is registered for its answer. On
		// later starts, a loading icon that is still visible means no pin was obtained, so another
		// request is made.
		if (firstStart) {
			firstStart = false;
			sendDelayedMessage(MSG_CHECK_BIND_STATUS, 0);
		} else {
			if (loadIcon.getVisibility() == View.VISIBLE) {// still loading, request pin code again
				retryPinRequest();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onEventEnd in onPause, so Umeng measures the time this screen is in the
		// foreground.
		DataStatistics.onEventBegin(this, DataStatistics.EVENT_BIND_ACCOUNT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DataStatistics.onEventEnd(this, DataStatistics.EVENT_BIND_ACCOUNT);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The field is set to null so a repeated onStop skips unregistering.
		if (statusReceiver != null) {
			try {
				unregisterReceiver(statusReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			statusReceiver = null;
		}
		if (workHandler != null) {
			// Pending messages are dropped; the work thread stays for onStart's retry.
			workHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting ends the thread's looper, and messages still queued are discarded.
		if (workThread != null) {
			workThread.quit();
		}
	}

	/**
	 * Null until the first successful fetch; afterwards holds the pin from the latest one.
	 */
	public final String getPinCode() {
		return pinCode;
	}

	public final int getPinTimeout() {
		return pinTimeout;
	}

}
