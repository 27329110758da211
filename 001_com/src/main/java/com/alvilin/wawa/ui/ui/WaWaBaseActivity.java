/*
 * Polls for the latest claw record every 60 seconds while the activity is resumed, and stops that
 * polling and cancels the pending call when the activity stops or is destroyed. The polling runs
 * through a Handler that posts a delayed message to itself: onResume starts the chain,
 * handleMessage asks the notification view to fetch and then schedules the next message, and
 * onStop and onDestroy remove the pending message. Subclasses take part by assigning
 * mGlobalNotificationView; while it is null, each poll and each cancel only logs. onCreate also
 * initializes the shared ApiClient with the application context.
 */
package com.alvilin.wawa.ui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvilin.wawa.util.ApiClient;
import com.alvilin.wawa.widget.GlobalNotificationView;

public class WaWaBaseActivity extends Activity {
    /**
     * Public so subclasses can assign it; every poll and cancel checks it for null.
     */
    public GlobalNotificationView mGlobalNotificationView;

    // look round handler
    private Handler mLookRoundHandler;

    // notification message
    private static final int MSG_NOTIFICATION_UPDATE = 1;

    private ApiClient instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage and the fetch run on the UI thread.
        mLookRoundHandler = new LookRoundHandler();
        if (instance == null) {
            instance = ApiClient.getInstance();
            instance.init(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLookRoundHandler == null) {
            mLookRoundHandler = new LookRoundHandler();
        }
        // The first fetch comes 60,000 ms after resuming, not at once.
        mLookRoundHandler.sendEmptyMessageDelayed(MSG_NOTIFICATION_UPDATE, 60 * 1000);
    }

    @Override
    protected void onStop() {
        // Stopping ends the chain; the next onResume starts it again.
        cancleCall();
        safeCloseHandler();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cancleCall();
        safeCloseHandler();
        super.onDestroy();
    }

    private void safeCloseHandler() {
        if (mLookRoundHandler != null) {
            mLookRoundHandler.removeMessages(MSG_NOTIFICATION_UPDATE);
        } else {
            Log.d("wawa", "Look round handler is null.");
        }
    }

    // look round logic
    private final class LookRoundHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NOTIFICATION_UPDATE: {
                    // Removing any queued duplicate before rescheduling leaves a single pending
                    // message, even if onResume ran twice without an onStop in between.
                    removeMessages(MSG_NOTIFICATION_UPDATE);
                    getLatestClawRecords();
                    sendEmptyMessageDelayed(MSG_NOTIFICATION_UPDATE, 60 * 1000);
                    break;
                }
                default: {
                    Log.d("wawa", "illegal message send in look round handler.");
                    break;
                }
            }
        }
    }

    private void getLatestClawRecords() {
        if (mGlobalNotificationView != null) {
            mGlobalNotificationView.getLatestClawRecord();
        }else {
            Log.d("wawa", "Global notification view is null.");
        }
    }

    private void cancleCall() {
        if (mGlobalNotificationView != null) {
            mGlobalNotificationView.cancelCall();
        }else {
            Log.d("wawa", "Global notification view is null.");
        }
    }
}
