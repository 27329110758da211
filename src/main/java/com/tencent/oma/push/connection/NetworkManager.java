/*
 * Keeps one push channel running for the current network: a socket push service on Wi-Fi or
 * ethernet, the same socket on mobile with a switch to periodic HTTP pulling if it fails to
 * connect, and nothing when offline. start() reads the active network and dispatches on a State
 * value. A connectivity broadcast receiver feeds stateChange(), and the close callback tears both
 * services down and schedules start() again on a single-thread executor. The two service fields
 * are changed only under the instance lock, and starting either service stops the other. The class
 * also supplies the address, register request, ack and heartbeat that the push services ask their
 * MessageContext for.
 */
package com.tencent.oma.push.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.push.IMessage;
import com.tencent.oma.push.MessageListener;
import com.tencent.oma.push.PushConfig;
import com.tencent.oma.push.Utils;
import com.tencent.oma.push.message.HeartbeatRequest;
import com.tencent.oma.push.message.PushAckResponse;
import com.tencent.oma.push.message.PushMessage;
import com.tencent.oma.push.message.PushRequest;
import com.tencent.oma.push.message.RegisterRequestEx;

import java.net.InetSocketAddress;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkManager implements MessageContext {
    /**
     * Five minutes, 5 * 60 * 1000 = 300000 ms, passed to HttpPullService as its pull interval.
     */
    private static final int PULL_INTERVAL_IN_MILL = 5 * 60 * 1000;

    private SocketPushService socketService = null;
    private HttpPullService pullService = null;
    // networking param
    private volatile State state;

    private final Context context;
    private final MessageListener listener;
    private NetStateChangeReceiver netStateReceiver;

    /**
     * Given to the socket service only on mobile; on a failed connect it replaces the socket with
     * HTTP pulling, while on Wi-Fi no callback is passed.
     */
    private SocketPushService.ConnectCallback connectCallback = new SocketPushService.ConnectCallback() {
        @Override
        public void onSuccess() {
            Log.i("Although net state is mobile, successfully connect with socket ");
        }

        @Override
        public void onError() {
            Log.i("connect with socket error ,try to pull instead");
            stopSocketService();
            startPullService();
        }
    };

    /**
     * Shared by the socket and pull services; any pending restart is cancelled without
     * interrupting it before a new one is scheduled, so a close leaves one restart queued, 2000 ms
     * later.
     */
    private CloseCallback closeCallback = new CloseCallback() {
        @Override
        public void onClose() {
            Log.i("connection is closed ,schedule to restart it again");
            stopService();
            if (scheduledTask != null && !scheduledTask.isDone()) {
                Log.d("Delete previous task");
                scheduledTask.cancel(false);
            }
            startServiceAsync();
        }
    };

    /**
     * Single thread, so scheduled restarts run one after another; stop() shuts it down and
     * start(Context) creates a new one.
     */
    private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture<?> scheduledTask;

    public NetworkManager(Context context, MessageListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;

        // The receiver is registered on the caller's context, not the stored application context.
        registerNetworkChangeReceiver(context);
    }

    private void registerNetworkChangeReceiver(Context context) {
        final IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        netStateReceiver = new NetStateChangeReceiver();
        context.registerReceiver(netStateReceiver, netFilter);
    }

    /**
     * callback may be null, as start(State) passes for Wi-Fi; the pull service is stopped only
     * after the socket service is created and started.
     */
    private synchronized void startSocketService(SocketPushService.ConnectCallback callback) {
        if (socketService == null) {
            Log.i("try to start socket service");
            socketService = new SocketPushService(this, closeCallback, listener);
            socketService.startService(callback);

            stopPullService();
        } else {
            Log.d("socket service is already running");
        }
    }

    private synchronized void stopSocketService() {
        if (socketService != null) {
            Log.d("Try to stop socket service");
            socketService.stopService();
        }
        // Cleared even when already null, so a later startSocketService() builds a fresh instance.
        socketService = null;
    }

    private synchronized boolean isSocketServiceAlive() {
        return socketService != null;
    }

    private synchronized boolean isPullServiceAlive() {
        return pullService != null;
    }

    private synchronized void startPullService() {
        if (pullService == null) {
            Log.i("start http pull service");
            String pullUrl = getPullUrl();
            if (pullUrl == null) {
                Log.i("http pull url is null,can't start pull service");
                // Without a pull URL the whole start is retried after 4 * 60 * 1000 = 240000 ms;
                // the socket is still stopped below, so no service runs until that retry.
                startServiceAsync(4 * 60 * 1000);
            } else {
                pullService = new HttpPullService(pullUrl, PULL_INTERVAL_IN_MILL, listener, closeCallback);
                pullService.startService();
            }

            stopSocketService();
        } else {
            Log.d("pull service is already running");
        }
    }

    private synchronized void stopPullService() {
        if (pullService != null) {
            Log.d("Try to stop pull service");
            pullService.stopService();
        }
        pullService = null;
    }

    private synchronized void stopService() {
        stopSocketService();
        stopPullService();
    }

    private synchronized void startServiceAsync() {
        startServiceAsync(2000);
    }

    /**
     * Runs start(Context) on the executor thread after delay ms, which re-reads the network at
     * that moment; the future is kept so closeCallback and stop() can cancel it.
     */
    private synchronized void startServiceAsync(long delay) {
        scheduledTask = executor.schedule(new Runnable() {
            @Override
            public void run() {
                Log.d("start service in executor");
                NetworkManager.this.start(context);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Public entry point; it may run again after stop() because a shut-down executor is replaced
     * first.
     */
    public synchronized void start(Context context) {
        if (executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(1);
        }
        State curState = getNetState(context);
        start(curState);
    }

    /**
     * UNAVAILABLE and UNKNOWN both stop every service; the switch has a case for each State value.
     */
    private synchronized void start(State newState) {
        state = newState;
        switch (state) {
            case WIFI:
                startSocketService(null);
                break;
            case MOBILE:
                startSocketService(connectCallback);
                break;
            case UNAVAILABLE:
            case UNKNOWN:
                Log.d("network is not available,stop network service");
                stopService();
                break;
        }
    }

    /**
     * Cancels the pending restart before shutting the executor down, then stops both services;
     * calling start() again registers no new receiver.
     */
    public synchronized void stop(Context context) {
        if (netStateReceiver != null) {
            context.unregisterReceiver(netStateReceiver);
            netStateReceiver = null;
        }
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
            scheduledTask = null;
        }
        executor.shutdownNow();
        stopService();
    }

    /**
     * Acts only on some transitions: going from offline to Wi-Fi or mobile starts at once, and
     * going from mobile to Wi-Fi schedules a restart in 2000 ms. Going offline or from Wi-Fi to
     * mobile changes nothing, so running services stay up. Example: state MOBILE with pulling
     * active and a WIFI broadcast stops pulling; 2000 ms later start(Context) sees WIFI and calls
     * startSocketService(null).
     */
    public synchronized void stateChange(State newState) {
        switch (newState) {
            case WIFI:
                if (state == State.UNAVAILABLE || state == State.UNKNOWN) {
                    Log.d("network come to life");
                    start(newState);
                } else if (state == State.MOBILE && isPullServiceAlive()) {
                    // switch service from pull to socket
                    Log.d("state change from mobile to wifi");
                    stopPullService();
                    startServiceAsync();
                } else if (state == State.MOBILE && pullService == null) {
                    Log.d("state change from mobile to wifi, and pull service isn't running, start socket service");
                    startServiceAsync();
                }
                break;
            case MOBILE:
                if (state == State.UNAVAILABLE || state == State.UNKNOWN) {
                    Log.d("network come to life");
                    start(newState);
                }
                break;
            case UNKNOWN:
            case UNAVAILABLE:
                Log.d("network state change to un-available,do nothing");
                break;
        }
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        // Host and port are read from PushConfig on each call, so a change there applies to the
        // next connection.
        Log.d(String.format("[host:%s][port:%d]", PushConfig.getHost(), PushConfig.getPort()));
        return new InetSocketAddress(PushConfig.getHost(), PushConfig.getPort());
    }

    static String getPullUrl() {
        String result = null;
        if (!PushConfig.getPullHost().isEmpty() && PushConfig.getPullPort() != 0) {
            String url = "http://%s:%s/push/conn?bid=%s&did=%s&auth=%s&uin=%s";
            String auth = String.valueOf(System.currentTimeMillis());
            result = String.format(url, PushConfig.getPullHost(), String.valueOf(PushConfig.getPullPort()), PushConfig.getBid(), PushConfig.getDeviceId(), auth,
                    PushConfig.getUin());
            Log.d("pull url : " + result + ",host:" + PushConfig.getPullHost() + ",port:" + PushConfig.getPullPort());
        }
        return result;
    }


    /**
     * No ConnectivityManager or no active network gives UNAVAILABLE. A connected or connecting
     * Wi-Fi or ethernet network gives WIFI, and mobile gives MOBILE. Other network types give
     * UNKNOWN, as do those three types when not connected.
     */
    private static State getNetState(Context context) {
        State result;
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            result = State.UNAVAILABLE;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                result = State.UNAVAILABLE;
            } else {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (info.isConnectedOrConnecting()) {
                        Log.d("wifi is available ");
                        return State.WIFI;
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (info.isConnectedOrConnecting()) {
                        Log.d("mobile is available");
                        return State.MOBILE;
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    // Ethernet also needs isAvailable() and is treated as WIFI, so it gets the
                    // socket service with no fallback callback.
                    if (info.isAvailable() && info.isConnectedOrConnecting()) {
                        Log.d("ethernet is available");
                        return State.WIFI;
                    }
                } else {
                    Log.d("unknown network");
                    return State.UNKNOWN;
                }
                // Reached only for a Wi-Fi, mobile or ethernet network that is not connected or
                // connecting.
                result = State.UNKNOWN;
            }
        }
        return result;
    }


    @Override
    public RegisterRequestEx getRegisterRequest() {
        RegisterRequestEx.MessageBuilder builder = new RegisterRequestEx.MessageBuilder();
        // parseShort and parseLong throw NumberFormatException if the bid or uin in PushConfig is
        // not numeric.
        builder.bizType(Short.parseShort(PushConfig.getBid()))
                .devId(PushConfig.getDeviceId())
                .userId(Long.parseLong(PushConfig.getUin()))
                .appVersion(Utils.getAppVersion(context))
                .netState(Utils.getNetworkClassEnum(context))
                .omgId(PushConfig.getOmgId())
                .pushSwitch(PushConfig.getPushSwitch());
        return builder.build();
    }

    @Override
    public PushMessage getAckResponse(IMessage push) {
        PushAckResponse response = null;
        // Only a PushRequest is acked, echoing its sequence number; any other message gives null.
        if (push instanceof PushRequest) {
            PushRequest pushMessage = (PushRequest) push;
            response = new PushAckResponse(pushMessage.getSeq());
        }
        return response;
    }

    @Override
    public PushMessage getHeartbeat() {
        // The same instance is returned every time.
        return HeartbeatRequest.getInstance();
    }

    /**
     * UNKNOWN and UNAVAILABLE are handled alike everywhere in this class.
     */
    private static enum State {
        WIFI, MOBILE, UNAVAILABLE,UNKNOWN
    }

    public class NetStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A no-connectivity broadcast becomes UNAVAILABLE, which stateChange() ignores.
            // Otherwise the active network is read again, so the extras below are used only for
            // the log line.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean noConnectivity = intent
                        .getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity) {
                    stateChange(State.UNAVAILABLE);
                } else {
                    stateChange(getNetState(context));
                    final NetworkInfo extraNetInfo = intent
                            .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    final NetworkInfo otherNetInfo = intent
                            .getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                    final String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                    final boolean isFailover = intent.getBooleanExtra(
                            ConnectivityManager.EXTRA_IS_FAILOVER, false);
                    StringBuilder sb = new StringBuilder();
                    if (extraNetInfo != null) {
                        sb.append("extra network info : ");
                        sb.append(extraNetInfo.getTypeName()).append(", ")
                                .append(extraNetInfo.getSubtypeName()).append(";");
                    }
                    if (otherNetInfo != null) {
                        sb.append("other network info : ");
                        sb.append(otherNetInfo.getTypeName()).append(", ")
                                .append(otherNetInfo.getSubtypeName()).append(";");
                    }
                    if(reason != null) {
                        sb.append("reason : ").append(reason);
                    }
                    sb.append(";is failover : ").append(isFailover);
                    Log.d(sb.toString());
                }

            }
        }
    }
}
