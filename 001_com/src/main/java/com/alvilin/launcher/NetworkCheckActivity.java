/*
 * Runs a network diagnostic screen. NetworkChecker reports router, internet, service and speed
 * results through this activity's listener methods, which log each result and post it to
 * NetworkCheckMainView on the UI thread. NetworkMonitor restarts the whole check whenever
 * connectivity becomes available, and onDestroy releases both the checker and the monitor.
 */
package com.alvilin.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.alvilin.common.NetworkMonitor;
import com.alvilin.base.util.Logger;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.launcher.util.NetworkChecker;
import com.alvilin.launcher.widget.NetworkCheckMainView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class NetworkCheckActivity extends Activity implements NetworkMonitor.NetworkStateListener, OnStateChangeCallback, NetworkChecker.NetworkCheckListener {
    private NetworkMonitor connectionMonitor;
    private NetworkCheckMainView mainView;
    private NetworkChecker checker;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.network_check_layout);
        
        mainView = (NetworkCheckMainView) findViewById(R.id.network_check_main_view);
        checker = new NetworkChecker(this);
        
        connectionMonitor = new NetworkMonitor(this, this);
        
        startChecks();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        checker.release();
        connectionMonitor.release();
    }
    
    /**
     * Starts the view and the checker together so that the view's progress matches a running
     * check. The activity itself is passed to the checker as its result listener.
     */
    private void startChecks() {
        mainView.startCheck();
        checker.startCheck(this);
    }

    @Override
    public void onStateChange(Map<String, Object> data) {
        
    }

    @Override
    public final void onRouterChecked(final int responseCode) {
        Logger.d("NetworkCheck", "@@@@@@@@@ router check finished. responseCode -- " + responseCode);
        
        // Posted with runOnUiThread, so the view is updated on the UI thread whatever thread the
        // checker reports from.
        this.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mainView.onRouterResult(responseCode);
            }
        });
    }

    @Override
    public final void onInternetChecked(final int responseCode) {
        Logger.d("NetworkCheck", "@@@@@@@@@ internet check finished. responseCode -- " + responseCode);
        
        this.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mainView.onNetworkResult(responseCode);
            }
        });
    }
    
    @Override
    public final void onSourceListLoaded(final int responseCode) {
        Logger.d("NetworkCheck", "@@@@@@@@@ alvilin services check finished. responseCode -- " + responseCode);
        
        this.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mainView.onServiceResult(responseCode);
            }
        });
    }

    @Override
    public final void onNetworkDisconnected() {
        Logger.d("NetworkCheck", "@@@@@@@@@ network disconnect.");
        // A disconnection marks the whole check as failed in the view instead of waiting for the
        // remaining results.
        this.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mainView.onCheckFailed();
            }
        });
    }
    
    @Override
    public final void onAverageSpeed(final double speed) {
        Logger.d("NetworkCheck", "@@@@@@@@@ get network speed -- " + speed);
        this.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mainView.showSpeed(speed);
            }
        });
    }
    
    @Override
    public final void onNetworkStateChanged(boolean available) {
        Logger.d("NetworkCheck", "@@@@@@@@@ network state change -- " + available);
        // Losing the connection does nothing here. Regaining it stops the view and cancels the
        // checker before startChecks(), so both begin again from the start.
        if(available) {
            mainView.stopCheck();
            checker.cancel();
            startChecks();
        }
    }
}
