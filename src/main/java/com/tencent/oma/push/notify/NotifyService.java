/*
 * An Android service that receives lists of pushed texts from bound clients through a Messenger.
 * It stores them in MessageStore and rebroadcasts each one as an intent limited to this app's
 * package. On creation it loads the store off the main thread and then schedules a runnable on the
 * main looper. Each run sends up to 1000 eligible records and marks them notified. It repeats
 * every 200 ms while unnotified records remain, and saves the store after each run.
 */
package com.tencent.oma.push.notify;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.push.WakeLock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NotifyService extends Service {

	// The switch controller for permission.
	private static final boolean USE_PERMISSION = false;

	private static final long LOOP_SEEK_MESSAGES = 200L;

	public static final int MSG_GOT = 272;

	public static final int MAX_NOTIFICATION_NUM_IN_ONE_TIME = 1000;

	private volatile Runnable doNotificationTask;

	private volatile Handler handler;

	private Messenger messenger;

	@Override
	public void onCreate() {
		super.onCreate();

		handler = new Handler(this.getMainLooper());

		// Incoming messages are handled on the main looper, the same thread that runs the
		// notification runnable.
		messenger = new Messenger(new MessageReceivedHandler(this, this.getMainLooper()));

		// Loading reads the store file, so it runs in an AsyncTask; until it finishes, addMessage
		// calls from the handler block in the store's wait loop.
		new MessageStoreLoader().execute(FileUtils.getRootPath(this));

		Log.i("Notify Service on Create");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Notify Service on onStartCommand");
		int ret = super.onStartCommand(intent, flags, startId);
		return ret;
	}

	/**
	 * Creates the shared runnable once; doNotificationTask stays null until this first runs, after
	 * the loader's init. With no unnotified records the pending run is cancelled, otherwise
	 * another run is queued 200 ms later.
	 */
	private void scheduleNotificationTask() {

		if (doNotificationTask == null) {
			doNotificationTask = new Runnable() {
				@Override
				public void run() {
					sendNotification();
					MessageStore.getInstance().flush();
				}
			};
		}

		int unNotifyMessageCount = MessageStore.getInstance().figureOutUnNotifyMessageCount();

		if (unNotifyMessageCount == 0) {
			Log.d("there is no un-notify message,remove notification task");
			handler.removeCallbacks(doNotificationTask);
		} else if (unNotifyMessageCount > 0) {
			Log.d("there is un-notify message remains, install notification task ");
			handler.postDelayed(doNotificationTask, LOOP_SEEK_MESSAGES);
		}
	}

	private void sendNotification() {
		ArrayList<MessageRecord> messages = MessageStore.getInstance().getNotifyMessage(
				MAX_NOTIFICATION_NUM_IN_ONE_TIME);

		// Each record is marked notified and then has its attempt count raised; these changes
		// reach disk when the runnable flushes the store.
		for (MessageRecord msg : messages) {
			sendNotification(msg);

			msg.incAttempt();
		}

		scheduleNotificationTask();
		
		// The wake lock is released after every pass, whether or not anything was sent.
		WakeLock.releaseNetWakeLock();
	}

	private void sendNotification(MessageRecord msg) {
		if (msg != null) {
			Intent i = new Intent("com.tencent.oma.push.ACTION_PUSH_MSG_RECEIVE");
			i.putExtra("push_data", msg.getMsg());
			i.setPackage(this.getPackageName());
			this.sendBroadcast(i);
			msg.setNotified();
			Log.i("Send broadcast message : " + msg.getMsg() + " to App");
		}
	}

	@Override
	public void onDestroy() {
		Log.d("on destroy,stop notify service");

		// Saves notified states before the service goes away, then drops any queued run.
		MessageStore.getInstance().flush();
		if (null != handler) {
			handler.removeCallbacks(doNotificationTask);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(android.content.Intent intent) {
		return messenger.getBinder();
	}

	private void saveMessage(List<String> msg) {

		if (msg != null) {
			MessageStore msgStore = MessageStore.getInstance();

			int count = msgStore.addMessage(msg);

			if (count > 0 && handler != null) {

				// Removing first leaves a single pending run, now due 100 ms later.
				handler.removeCallbacks(doNotificationTask);

				boolean state = handler.postDelayed(doNotificationTask, 100);

				Log.d("post runnable state : " + state);

			}

		}
	}

	/**
	 * Holds the service through a WeakReference so a queued message does not keep a destroyed
	 * service reachable; if the reference is cleared, the message is dropped.
	 */
	public static class MessageReceivedHandler extends Handler {
		private final WeakReference<NotifyService> serviceRef;

		public MessageReceivedHandler(NotifyService service, Looper looper) {
			super(looper);
			this.serviceRef = new WeakReference<NotifyService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("receive push message " + msg.toString());
			switch (msg.what) {
			case MSG_GOT: {
				Bundle b = msg.getData();
				assert b != null;

				NotifyService service = serviceRef.get();
				if (service == null) {
					Log.d("weak reference to notify service is null");
					break;
				}

				List<String> messages = b.getStringArrayList("msgs");

				if (messages != null) {
					service.saveMessage(messages);

					StringBuilder sb = new StringBuilder();
					for (String m : messages) {
						sb.append(m);
						sb.append(",");
					}
					Log.d("receive push message in notify service " + sb.toString());
				}

				break;
			}
			default:
				Log.w("received wrong message type : " + msg.what);
				break;
			}
		}
	}

	public class MessageStoreLoader extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			Log.i("Going to load message store");
			MessageStore msgStore = MessageStore.getInstance();
			msgStore.init(params[0]);

			// Runs on the background thread after loading, so the first run is queued only if the
			// loaded history still holds unnotified records.
			scheduleNotificationTask();

			Log.i("load message store success");

			return 0;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("MessageStoreLoader onPreExecute");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log.i("MessageStoreLoader onPostExecute");
		}
	}
}
