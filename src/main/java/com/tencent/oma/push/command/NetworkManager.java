/*
 * Keeps one command socket connection to the push server running as Android connectivity changes.
 * The constructor registers a connectivity receiver; each broadcast is mapped to a State by
 * getNetState and passed to stateChange, which opens the connection when a usable network appears.
 * When the connection closes, closeCallback drops it and schedules start() on a single-thread
 * executor after delayInMs, and start() re-checks the network before reconnecting. The connection
 * calls back through the MessageContext methods for its address, register request, acks and
 * heartbeats. Mutable fields are guarded by the instance lock, except state and connected, which
 * are volatile.
 */
package com.tencent.oma.push.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.push.IMessage;
import com.tencent.oma.push.MessageListener;
import com.tencent.oma.push.command.message.CommandMessage;
import com.tencent.oma.push.command.message.CommandPushMessage;
import com.tencent.oma.push.command.message.HeartbeatRequest;
import com.tencent.oma.push.command.message.PushAckResponse;
import com.tencent.oma.push.command.message.RegisterRequest;
import com.tencent.oma.push.connection.CloseCallback;
import com.tencent.oma.push.connection.MessageContext;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * present a single connection to network.
 * this class keeps low level connections.
 * it listens on the network change.
 */
public class NetworkManager implements MessageContext {

	/**
	 * Starting value of delayInMs, so a reconnect after a close is scheduled 2000 ms later.
	 */
	private static final int INIT_DELAY_IN_MS = 2000;

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, thirty minutes.
	 */
	private static final int MAX_DELAY_IN_MS = 30 * 60 * 1000;

	/**
	 * 5 * 60 * 1000 = 300,000 ms, five minutes.
	 */
	private static final int PULL_INTERVAL_IN_MILL = 5 * 60 * 1000;

	private final Context context;

	/**
	 * Handed to every CommandSocketConnection created by startSocketService.
	 */
	private final MessageListener listener;

	/**
	 * Non-null from construction until stop() unregisters it; nulling it there keeps a second
	 * stop() from unregistering twice.
	 */
	private NetStateChangeReceiver netStateReceiver;

	/**
	 * Delay in milliseconds used by the no-argument startServiceAsync.
	 */
	private int delayInMs = INIT_DELAY_IN_MS;

	/**
	 * Null means no connection; startSocketService creates one only while null, and
	 * stopSocketService always resets it to null.
	 */
	private CommandSocketConnection socketService = null;

	/**
	 * One-shot flag, set by setIpFetchRequestPending and read-and-cleared by
	 * isIpFetchRequestPending.
	 */
	private boolean ipFetchRequestPending = false;

	/**
	 * Text form of the last resolved server IP, sent in the register request; stays empty until
	 * getRemoteAddress has resolved an address.
	 */
	private String addressInUse = "";

	/**
	 * Fallback IPs tried when the configured host cannot be resolved; null or empty means there is
	 * no fallback.
	 */
	private List<String> candidateIpSet = null;

	/*
	 * present current state of network
	 */
	private volatile State state;

	/*
	 * to indicate whether we are on-line with remote server
	 */
	private volatile boolean connected = false;

	/*
	 * callback after connection is closed
	 */
	private CloseCallback closeCallback = new CloseCallback() {
		// The order matters: nulling socketService lets startSocketService build a fresh
		// connection, and cancelling an unfinished scheduled start keeps two starts from being
		// queued. cancel(false) does not interrupt a start that is already running.
		@Override
		public void onClose() {
			Log.i("connection is closed ,schedule to restart it again");
			connected = false;
			stopService();
			if ( scheduledTask != null && ! scheduledTask.isDone() ){
				Log.d("Delete previous task");
				scheduledTask.cancel(false);
			}
			startServiceAsync();
		}
	};

	/**
	 * One thread, so scheduled starts run one after another.
	 */
	private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(
			1);

	/**
	 * Only the most recent scheduled start; each startServiceAsync call overwrites it.
	 */
	private ScheduledFuture<?> scheduledTask;

	public NetworkManager(Context context, MessageListener listener) {
		// Holds the application context so registerReceiver here and unregisterReceiver in stop()
		// use the same context.
		this.context = context.getApplicationContext();
		this.listener = listener;
		// From here on, broadcasts can call stateChange. That call opens a connection while
		// socketService is null, even before start() is called.
		registerNetworkChangeReceiver(this.context);
	}

	private void registerNetworkChangeReceiver(Context context) {
		IntentFilter netFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		netStateReceiver = new NetStateChangeReceiver();
		// register netStateReceiver for connectivity changes
		context.registerReceiver(netStateReceiver, netFilter);
	}

	/**
	 * Does nothing if a connection exists. start() passes a null callback.
	 */
	private synchronized void startSocketService(CommandSocketConnection.ConnectCallback callback) {
		if (socketService == null) {
			Log.i("try to start socket service");
			socketService = new CommandSocketConnection(this, closeCallback,
					listener);
			socketService.startService(callback);
		} else {
			Log.d("socket service is already running");
		}
	}

	private synchronized void stopSocketService() {
		if (socketService != null) {
			Log.d("Try to stop socket service");
			socketService.stopService();
		}
		socketService = null;
	}

	/**
	 * With no connection, the message is dropped without notice.
	 */
	public synchronized void sendMessage(CommandMessage message) {
		if (socketService != null) {
			socketService.enqueueMessage(message);
		}
	}

	private synchronized void stopService() {
		stopSocketService();
	}

	private synchronized void startServiceAsync() {
		startServiceAsync(delayInMs);
	}

	/**
	 * The task runs start(context) on the executor thread. The network state is read when the task
	 * runs, not when it is scheduled. The future is kept so onClose and stop() can cancel it.
	 */
	private synchronized void startServiceAsync(long delay) {
		// start service in executor
		scheduledTask = executor.schedule(new Runnable() {
			@Override
			public void run() {
				Log.d("start service in executor");
				start(context);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	public synchronized void start(Context context) {
		start(getNetState(context));
	}

	/**
	 * WIFI or MOBILE ensures a connection. UNAVAILABLE or UNKNOWN closes it. Ethernet arrives here
	 * as WIFI.
	 */
	private synchronized void start(State newState) {
		state = newState;
		switch (state) {
		case WIFI:
		case MOBILE:
			startSocketService(null);
			break;
		case UNAVAILABLE:
		case UNKNOWN:
			Log.d("network is not available,stop network service");
			stopService();
			break;
		default:
			Log.e("unknown state:" + state);
			break;
		}
	}

	public void stop(Context context) {
		stop();
	}

	/**
	 * The receiver is unregistered before the connection is closed, so a broadcast cannot reopen
	 * it during teardown. The pending start is cancelled last, with cancel(false), so a start
	 * already running is allowed to finish.
	 */
	public void stop() {
		if (netStateReceiver != null) {
			context.unregisterReceiver(netStateReceiver);
			netStateReceiver = null;
		}
		stopService();
		synchronized (this) {
			if (scheduledTask != null) {
				scheduledTask.cancel(false);
			}
		}
	}

	/**
	 * Only usable networks cause action. For example, going from MOBILE to WIFI with a live
	 * connection only logs. Losing the network leaves the connection in place.
	 */
	public synchronized void stateChange(State newState) {
		switch (newState) {
		case WIFI:
		case MOBILE:
			if (state == State.UNAVAILABLE || state == State.UNKNOWN
					|| socketService == null) {
				Log.d("network come to life");
				start(newState);
			}
			Log.d("new state:" + newState + ", old state : " + state);
			break;
		case UNAVAILABLE:
		case UNKNOWN:
			Log.d("network state change to un-available,do nothing");
			break;
		}
	}

	@Override
	public synchronized InetSocketAddress getRemoteAddress() {
		Log.d(String.format("[host:%s][port:%d]", CommandConfig.getHost(),
				CommandConfig.getPort()));
		String host = CommandConfig.getHost();
		int port = CommandConfig.getPort();
		try {
			InetSocketAddress address = new InetSocketAddress(host, port);
			addressInUse = address.getAddress().getHostAddress();
			Log.d("Address in use : [ " + addressInUse + "]");
			return address;
		} catch (Throwable e) {
			Log.e("Parse domain " + host + " error");
		}

		return chooseCandidateAddress();
	}

	/**
	 * Throws if there are no candidates. Otherwise it picks one at random: with 3 entries,
	 * nextInt(3) yields index 0, 1 or 2. A resolution failure is rethrown wrapped in a
	 * RuntimeException.
	 */
	private InetSocketAddress chooseCandidateAddress() {
		if (candidateIpSet == null || candidateIpSet.size() == 0) {
			throw new RuntimeException("No candidate address available");
		}
		Random random = new Random();
		int chooseIndex = random.nextInt(candidateIpSet.size());
		String ip = candidateIpSet.get(chooseIndex);
		try {
			InetSocketAddress address = new InetSocketAddress(ip,
					CommandConfig.getPort());
			addressInUse = address.getAddress().getHostAddress();
			Log.d("Candidate Address in use :[ " + addressInUse + "]");
			return address;
		} catch (Throwable throwable) {
			Log.e("Candidate domain " + ip + " parse error");
			throw new RuntimeException(throwable);
		}
	}


	public synchronized void setCandidateIpSet(List<String> ips) {
		this.candidateIpSet = ips;
	}

	public synchronized void setIpFetchRequestPending() {
		ipFetchRequestPending = true;
	}

	/**
	 * Test-and-clear under the lock: the first call after setIpFetchRequestPending returns true,
	 * and later calls return false until the flag is set again.
	 */
	public synchronized boolean isIpFetchRequestPending() {
		boolean result = ipFetchRequestPending;
		ipFetchRequestPending = false;
		return result;
	}

	public class NetStateChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (noConnectivity) {
					stateChange(State.UNAVAILABLE);
				} else {
					stateChange(getNetState(context));
					NetworkInfo extraNetInfo = (NetworkInfo) intent
							.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					NetworkInfo otherNetInfo = (NetworkInfo) intent
							.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
					String reason = intent
							.getStringExtra(ConnectivityManager.EXTRA_REASON);
					boolean isFailover = intent.getBooleanExtra(
							ConnectivityManager.EXTRA_IS_FAILOVER, false);

					StringBuilder sb = new StringBuilder();
					if (null != extraNetInfo) {
						sb.append("extra network info : ");
						sb.append(extraNetInfo.getTypeName())
								.append(", ")
								.append(extraNetInfo
										.getSubtypeName()).append(";");
					}
					if (null != otherNetInfo) {
						sb.append("other network info : ");
						sb.append(otherNetInfo.getTypeName())
								.append(", ")
								.append(otherNetInfo
										.getSubtypeName()).append(";");
					}
					if ( null != reason ){
						sb.append("reason : ").append(reason);
					}
					sb.append(";is failover : ")
							.append(isFailover);
					Log.d(sb.toString());
				}
			}
		}
	}

	/**
	 * getNetState reports ethernet as WIFI.
	 */
	private enum State {
		WIFI, MOBILE, UNAVAILABLE, UNKNOWN
	}

	/**
	 * No ConnectivityManager, or no active network, gives UNAVAILABLE. A WIFI, MOBILE or ethernet
	 * network that is neither connected nor connecting gives UNKNOWN, as does any other network
	 * type.
	 */
	private static State getNetState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return State.UNAVAILABLE;
		}
		NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
		if (netinfo == null) {
			return State.UNAVAILABLE;
		}
		// check WIFI
		if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
			if (netinfo.isConnectedOrConnecting()) {
				Log.d("wifi is available ");
				return State.WIFI;
			}
		} else if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			if (netinfo.isConnectedOrConnecting()) {
				Log.d("mobile is available");
				return State.MOBILE;
			}
		} else if (netinfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
			if (netinfo.isAvailable() && netinfo.isConnectedOrConnecting()) {
				Log.d("ethernet is available");
				return State.WIFI;
			}
		} else {
			Log.d("unknown network");
			return State.UNKNOWN;
		}
		return State.UNKNOWN;
	}

	@Override
	public CommandMessage getRegisterRequest() {
		connected = true;
		return RegisterRequest.create(context, addressInUse);
	}

	@Override
	public CommandMessage getAckResponse(IMessage message) {
		CommandMessage response = null;
		if (message instanceof CommandPushMessage) {
			CommandPushMessage pushMessage = (CommandPushMessage) message;
			response = new PushAckResponse(pushMessage.getSeq());
		}

		return response;
	}

	@Override
	public CommandMessage getHeartbeat() {
		return new HeartbeatRequest();
	}

	public boolean isConnected() {
		return connected;
	}

}
