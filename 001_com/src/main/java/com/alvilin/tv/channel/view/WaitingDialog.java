/*
 * Shows a dialog whose progress bar fills by one step per handler message and then reports that
 * the wait is over. A caller sets the title, total time and listener with initData before show.
 * show posts the first tick, and each tick schedules the next until the bar reaches its maximum.
 * Dismissing, whether from the cancel button or directly, removes queued ticks so the bar stops.
 */
package com.alvilin.tv.channel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public class WaitingDialog extends Dialog implements View.OnClickListener {

    private static final int PROGRESS_EVERY_INCREMENT = 1;
    private static final int MSG_UPDATE_PROGRESS = 1;
    
    private TextView mTitle;
    private ProgressBar mProgress;
    private Button mCancel;

    private int mMsgDelayTime;
    private OnWaitingEndListener mOnWaitingEndListener;

    /**
     * Handles ticks on the thread whose looper was current when the dialog was built. With max 100
     * and total 5000, 100 ticks arrive 50 ms apart and the hundredth ends the wait.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    mProgress.incrementProgressBy(PROGRESS_EVERY_INCREMENT);
                    int progressVal = mProgress.getProgress();
                    int maxVal = mProgress.getMax();
                    if (progressVal < maxVal) {
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,
                                mMsgDelayTime);
                    } else {
                        // With a listener set, the dialog stays open after filling, so the
                        // listener has to dismiss it; only without one does the dialog close
                        // itself.
                        if (mOnWaitingEndListener != null) {
                            mOnWaitingEndListener.onWaitingEnd();
                        } else {
                            WaitingDialog.this.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    public WaitingDialog(Context context) {
        super(context, R.style.TranslucentNoTitle);
        setContentView(R.layout.clear_custom_channel_dialog);
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.text);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mCancel = (Button) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mOnWaitingEndListener != null) {
            mOnWaitingEndListener.onCancel();
        }
    }

    public void initData(String title, int total, OnWaitingEndListener listener) {
        mTitle.setText(title);
        // Integer division drops the remainder: total 3000 over max 100 gives 30 ms per tick,
        // while total 50 gives 0 and ticks run back to back.
        mMsgDelayTime = total / mProgress.getMax();
        mOnWaitingEndListener = listener;
        mCancel.requestFocus();
    }
    
    /**
     * Progress is not reset here, so showing a reused dialog continues from where the bar stopped.
     */
    public void show() {
        super.show();
        startProgress();
    }
    
    public void dismiss() {
        try {
            super.dismiss();
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startProgress() {
        // Without a positive maximum there is nothing to fill, so the dialog closes without
        // notifying the listener.
        if (mProgress.getMax() <= 0) {
            dismiss();
        } else {
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }
    
    public static interface OnWaitingEndListener {
        public void onWaitingEnd();

        public void onCancel();
    }

}
