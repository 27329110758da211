/*
 * Keeps a single process-wide view of the connection class in an atomic int. The value is
 * refreshed from ConnectivityManager at construction, on each system callback or broadcast, and
 * lazily by isNetworkKnown. Every update that succeeds notifies the registered listeners with the
 * old and new state. The constructor reads the state before it registers for system changes, so
 * the first value is set before any callback can arrive.
 */
package com.tencent.odk.client.service.report;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.tencent.odk.client.repository.DeviceInfo;
import com.tencent.odk.client.utils.OdkLogger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkMonitor {
    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * monitor.
     */
    private static volatile NetworkMonitor instance;
    // 1 = connected (not mobile), 2 = mobile connection, 3 = no connection
    private volatile AtomicInteger networkState;
    private volatile long lastUpdateTime;
    private CopyOnWriteArrayList listeners;
    private BroadcastReceiver receiver;
    Context context;

    private NetworkMonitor(Context context) {
        this.networkState = new AtomicInteger(3);
        this.lastUpdateTime = 0L;
        this.listeners = new CopyOnWriteArrayList();
        this.receiver = new NetworkChangeReceiver(this);
        // Keeping the application context means the singleton does not hold on to the caller's
        // context. The raw context is used only when getApplicationContext returns null.
        this.context = context.getApplicationContext();
        if(this.context == null) {
            this.context = context;
        }

        this.updateNetworkState(this.context);
        this.registerNetworkListener(this.context);
    }

    public boolean isMobileConnected() {
        return this.networkState.get() == 2;
    }

    /**
     * States 1 and 2 return true at once. In state 3 the state is re-read only if at least 60 s
     * have passed since lastUpdateTime. For example, if the last attempt was 30 s ago, the method
     * returns false without a refresh.
     */
    public boolean isNetworkKnown() {
        int state = this.networkState.get();
        if(state == 3) {
            // refresh at most once a minute while no connection is known
            if(System.currentTimeMillis() - this.lastUpdateTime >= 60000L) {
                this.updateNetworkState(this.context);
            }
            return this.networkState.get() != 3;
        }
        return true;
    }

    public static NetworkMonitor getInstance(Context context) {
        if(instance == null) {
            synchronized(NetworkMonitor.class) {
                if(instance == null) {
                    instance = new NetworkMonitor(context);
                }
            }
        }

        return instance;
    }

    /**
     * previousState is read once, and every write is a compareAndSet from it. If another thread
     * changes the state in between, this update is dropped without notifying. When the new state
     * equals the old one, the CAS still succeeds, so listeners can receive calls such as (2, 2).
     */
    public void updateNetworkState(Context context) {
        int previousState = this.networkState.get();

        try {
            if(DeviceInfo.checkPermission(context, "android.permission.INTERNET") && DeviceInfo.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if(networkInfo != null && networkInfo.isConnected()) {
                    String typeName = networkInfo.getTypeName();
                    if(typeName != null) {
                        // A type name containing "MOBILE" gives state 2, and any other connected
                        // type gives state 1.
                        if(typeName.contains("MOBILE")) {
                            if(this.networkState.compareAndSet(previousState, 2)) {
                                this.notifyStateChanged(previousState, 2);
                            }
                        } else if(this.networkState.compareAndSet(previousState, 1)) {
                            this.notifyStateChanged(previousState, 1);
                        }

                        // The return skips the fallback to state 3 below, while the finally block
                        // still records the time.
                        return;
                    }
                }
            } else {
                OdkLogger.logError("can not get the permission of android.permission.ACCESS_WIFI_STATE");
            }
        } catch (Throwable e) {
            OdkLogger.logErrorWithThrowable("updateCurrentNetwork", e);
        } finally {
            // The time is stamped on every attempt, including failures and exceptions, so the 60 s
            // throttle in isNetworkKnown counts from the last attempt.
            this.lastUpdateTime = System.currentTimeMillis();
        }

        // Reached on no active network, a disconnected or untyped network, a missing permission or
        // an exception, and all of these become state 3.
        if(this.networkState.compareAndSet(previousState, 3)) {
            this.notifyStateChanged(previousState, 3);
        }
    }

    @SuppressLint({"NewApi"})
    private void registerNetworkListener(Context context) {
        try {
            // API 23 and above use a NetworkCallback with a default request; older versions use
            // the CONNECTIVITY_CHANGE broadcast. A registration failure is only logged, and the
            // state is then refreshed only through isNetworkKnown.
            if(Build.VERSION.SDK_INT >= 23) {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
                NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                connectivityManager.registerNetworkCallback(requestBuilder.build(), new NetworkStateCallback(this));
            } else {
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(this.receiver, filter);
            }
        } catch (Throwable e) {
            OdkLogger.logErrorWithThrowable("registerNetworkCallback", e);
        }

    }

    /**
     * True for any connected network whose type name lacks "MOBILE", not only Wi-Fi.
     */
    public boolean isWifiConnected() {
        return this.networkState.get() == 1;
    }

    /**
     * null is ignored. Duplicates are kept and would be notified once per entry.
     */
    public void addListener(NetworkStateListener listener) {
        if(listener == null) {
            return;
        }
        this.listeners.add(listener);
    }

    /**
     * Listeners run on whichever thread triggered the update: the network callback, the broadcast
     * delivery, or a caller of isNetworkKnown.
     */
    private void notifyStateChanged(int oldState, int newState) {
        int size = this.listeners.size();

        for(int i = 0; i < size; ++i) {
            ((NetworkStateListener)this.listeners.get(i)).onNetworkStateChanged(oldState, newState);
        }

    }
}
