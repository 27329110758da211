package com.alvilin.common.widget;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import java.text.DecimalFormat;

/**
 * Shows the download speed of the device, read from the received-bytes counter once a second
 * while started. 1024 KB/s and more is shown in MB/s.
 */
public class NetworkSpeedView extends TextView {

    private static final long INTERVAL_MS = 1000;
    private static final int KILOBYTE = 1024;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mLastRxBytes = -1;
    private long mLastTime;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            updateSpeed();
            if (mRunning) {
                mHandler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public NetworkSpeedView(Context context) {
        super(context);
    }

    public NetworkSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkSpeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startCalculateNetworkSpeed() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mLastRxBytes = TrafficStats.getTotalRxBytes();
        mLastTime = System.currentTimeMillis();
        mHandler.postDelayed(mTick, INTERVAL_MS);
    }

    public void stopCalculateNetworkSpeed() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public void release() {
        stopCalculateNetworkSpeed();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void updateSpeed() {
        long rx = TrafficStats.getTotalRxBytes();
        long now = System.currentTimeMillis();
        // The counter is unsupported (-1) on some devices: show nothing then.
        if (rx < 0 || mLastRxBytes < 0 || now <= mLastTime) {
            mLastRxBytes = rx;
            mLastTime = now;
            return;
        }
        float kbPerSecond = (rx - mLastRxBytes) * 1000f / (now - mLastTime) / KILOBYTE;
        mLastRxBytes = rx;
        mLastTime = now;
        setText(formatSpeed(kbPerSecond));
    }

    private String formatSpeed(float kbPerSecond) {
        if (kbPerSecond >= KILOBYTE) {
            return new DecimalFormat("0.0").format(kbPerSecond / KILOBYTE)
                    + getResources().getString(R.string.speed_unit_mb);
        }
        return (int) kbPerSecond + getResources().getString(R.string.speed_unit_kb);
    }
}
