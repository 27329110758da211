/*
 * Shows a pairing pin code with a countdown and polls the server until the account is bound.
 * WorkHandler runs the blocking ApiHelper calls on a private HandlerThread, while uiHandler
 * updates the views. The two hand control back and forth through the shared fields pincode and
 * countdownSeconds: a fetched code triggers its display and a one-second countdown, and an expired
 * countdown triggers a fresh fetch. onCreateView must run first, since it creates the thread,
 * workHandler and the views both handlers use.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.common.api.ApiHelper;
import com.alvilin.common.params.AppConstants;
import com.alvilin.base.util.StringUtils;
import com.alvilin.launcher.BindAccountActivity;
import com.alvilin.livevideo.R;

public class PairingFragment extends Fragment {
    private static final String TAG = "ParingFragment";

    // work thread and handler
    private HandlerThread workThread;
    private WorkHandler workHandler;

    private Context activity;
    private TextView pincodeView;
    private TextView timerView;
    private TextView networkUrlView;
    private int countdownSeconds;
    private String pincode;
    private String timerFormat;

    private final class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_PINCODE:
                    // the server answers "<pincode>,<seconds to live>"
                    String result = ApiHelper.getPinCode(activity);
                    // An empty reply is retried after TIMER_INTERVAL (3000 ms).
                    if (StringUtils.isEmpty(result)) {
                        workHandler.sendEmptyMessageDelayed(MSG_GET_PINCODE, TIMER_INTERVAL);
                        break;
                    }
                    String[] pairs = result.split(",");
                    // split drops trailing empty strings, so replies like "4821," and ",120" are
                    // retried just like a reply with no comma.
                    if (pairs == null || pairs.length < 2 || StringUtils.isEmpty(pairs[0])
                            || StringUtils.isEmpty(pairs[1])) {
                        workHandler.sendEmptyMessageDelayed(MSG_GET_PINCODE, TIMER_INTERVAL);
                        break;
                    }
                    pincode = pairs[0];
                    countdownSeconds = Integer.parseInt(pairs[1]);
                    // A negative lifetime becomes PINCODE_TTL (300 s). Zero is kept, and the first
                    // tick takes it to -1 and fetches a new code at once.
                    if (countdownSeconds < 0) {
                        countdownSeconds = PINCODE_TTL;
                    }
                    // Example: the reply "4821,120" stores code 4821 and 120 s. The UI shows the
                    // code, the first tick shows 119, and bind checks start 10000 ms later.
                    uiHandler.sendEmptyMessage(MSG_UPDATE_PINCODE);
                    workHandler.sendEmptyMessageDelayed(MSG_VERIFY_PINCODE, VERIFY_PINCODE_INTERVAL);
                    break;
                case MSG_VERIFY_PINCODE:
                    // Status is refreshed from the server before the bound flag is read. While
                    // unbound, this repeats every 5000 ms until an expired countdown removes the
                    // message.
                    ApiHelper.refreshBindStatus(activity);
                    boolean verified = ApiHelper.isAccountBound(activity);
                    if (verified) {
                        // No further check is queued once bound, so polling ends here.
                        uiHandler.sendEmptyMessage(MSG_UPDATE_BIND_STATUS);
                    } else {
                        workHandler.sendEmptyMessageDelayed(MSG_VERIFY_PINCODE, 5000);
                    }
                    break;
                default:
                    Log.w(TAG, "unknown message: " + msg.what);
                    break;
            }
        }

    }

    // main handler
    private Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_BIND_STATUS:
                    Log.v(TAG, "handle MSG_UPDATE_BIND_STATUS message");
                    Intent intent = new Intent("intent.action.CHANGE_BIND_STATUS_FRAME");
                    activity.sendBroadcast(intent);
                    break;
                case MSG_UPDATE_PINCODE:
                    Log.v(TAG, "handle MSG_UPDATE_PINCODE message");
                    pincodeView.setText(pincode);
                    uiHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
                    break;
                case MSG_UPDATE_TIMER:
                    // Decrementing before display means a countdown of N shows N-1 first. At zero
                    // or below, the pending bind check is dropped and a new code is fetched, and
                    // ticking stops until MSG_UPDATE_PINCODE restarts it.
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        workHandler.removeMessages(MSG_VERIFY_PINCODE);
                        workHandler.sendEmptyMessage(MSG_GET_PINCODE);
                        break;
                    }
                    timerView.setText(String.format(timerFormat, countdownSeconds));
                    uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 1000);
                    break;
                default:
                    Log.w(TAG, "unknown message: " + msg.what);
                    break;
            }
        }
    };

    private static final int MSG_UPDATE_PINCODE = 2;
    private static final int MSG_UPDATE_BIND_STATUS = 5;
    private static final int MSG_UPDATE_TIMER = 3;
    private static final int MSG_GET_PINCODE = 1;
    private static final int MSG_VERIFY_PINCODE = 4;

    private static final int PINCODE_TTL = 300;
    private static final int TIMER_INTERVAL = 3000;
    private static final int VERIFY_PINCODE_INTERVAL = 10000;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_frag_paring, null, false);

        // On a recreated view, pending ticks and polls are cleared and the old thread is stopped,
        // so only one countdown and one poll loop run.
        if (workThread != null) {
            uiHandler.removeCallbacksAndMessages(null);
            workHandler.removeCallbacksAndMessages(null);
            workThread.quit();
        }
        workThread = new HandlerThread("WorkThread");
        workThread.start();
        workHandler = new WorkHandler(workThread.getLooper());

        activity = getActivity();
        pincodeView = (TextView) layout.findViewById(R.id.pincode);

        networkUrlView = (TextView) layout.findViewById(R.id.network_url);
        if (!StringUtils.isEmpty(AppConstants.networkUrl)) {
            networkUrlView.setText(AppConstants.networkUrl);
        }

        // The first code and timeout come from the host, which must be a BindAccountActivity or
        // the cast fails.
        pincodeView.setText(((BindAccountActivity) activity).getPinCode());

        countdownSeconds = ((BindAccountActivity) activity).getPinTimeout();
        timerFormat = getResources().getString(R.string.invalidate_timer);
        timerView = (TextView) layout.findViewById(R.id.timer);
        timerView.setText(String.format(timerFormat, countdownSeconds));

        uiHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
        // The first bind check waits VERIFY_PINCODE_INTERVAL (10000 ms).
        workHandler.sendEmptyMessageDelayed(MSG_VERIFY_PINCODE, VERIFY_PINCODE_INTERVAL);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing uiHandler stops countdown ticks that would otherwise keep updating views and
        // queuing fetches after destruction.
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }

        if (this.workHandler != null) {
            this.workHandler.removeCallbacksAndMessages(null);
        }

        if (this.workThread != null) {
            this.workThread.quit();
        }
    }
}
