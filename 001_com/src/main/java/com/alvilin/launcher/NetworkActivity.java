/*
 * Shows a network-disconnected prompt and closes itself once connectivity returns. A
 * NetworkMonitor created in onCreate calls onNetworkStateChanged, and each connected report
 * schedules finish three seconds later on mHandler. onDestroy releases the monitor and has the
 * current top AlvilinActivity recheck the network type. Pressing back cancels pending finishes and
 * broadcasts an application exit instead.
 */
package com.alvilin.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.alvilin.common.NetworkMonitor;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.widget.LoadText;
import com.alvilin.livevideo.R;

public class NetworkActivity extends AlvilinActivity implements NetworkMonitor.NetworkStateListener{
    private NetworkMonitor mRegister;
    private Handler mHandler = new Handler();
    private TextView mNetworkPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_layout_network);
        // The activity serves as both context and listener, so the monitor is released in
        // onDestroy.
        mRegister = new NetworkMonitor(this, this);
        initNetworkPromptInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRegister.release();
        Activity topActivity = AlvilinApplication.getTopActivity();
        if(topActivity != null && topActivity instanceof AlvilinActivity) {
            ((AlvilinActivity)topActivity).checkNetworkType(topActivity);
        }
    }

    @Override
    public void onBackPressed() {
        // Drops any queued finish; super is not called, so back never closes this screen directly.
        mHandler.removeCallbacksAndMessages(null);
        sendBroadcast(new Intent("com.alvilin.ExitApplication"));
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        if (connected) {
            // Example: reconnecting at t=0 finishes the activity at t=3s unless back clears it
            // first.
            mHandler.postDelayed(mNetworkCheckResult, 3 * 1000);
        }
    }

    private Runnable mNetworkCheckResult = new Runnable() {
        @Override
        public void run() {
            NetworkActivity.this.finish();
        }
    };

    private void initNetworkPromptInfo() {
        mNetworkPrompt = (TextView)findViewById(R.id.network_status);

        // A missing extra defaults to false, choosing the second message plus the loading
        // animation.
        if(getIntent().getBooleanExtra(
                "intent.extra.first_network_prompt", false)) {
            mNetworkPrompt.setText(R.string.network_disconnect_1);
        }else {
            mNetworkPrompt.setText(R.string.network_disconnect_2);
            LoadText loadText = (LoadText)findViewById(R.id.load_text_view);
            loadText.show();
        }
    }
}
