/*
 * Shows a loading indicator during channel changes, together with a live download speed. show()
 * makes the view visible and starts a background task. That task samples the device's total
 * received bytes once a second and pushes the difference, in KB/s, to the load icon on the UI
 * thread. hide() makes the view invisible and cancels the task. setSpeed() lets callers feed a
 * speed value through a handler instead.
 */
package com.alvilin.tv.channel.view;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.LoadIcon;
import com.alvilin.livevideo.widget.ScaleLayoutParamsLinearLayout;

/**
 * @description: 切换和频道loading提示
 * */
public class ChannelLoading extends ScaleLayoutParamsLinearLayout {

    private LoadIcon mLoadView;
    public static final String TAG = "ChannelLoading";

    protected static final int SET_TEXT = 0x05;
    protected static final int VISIBLE_PROGRESSBAR = 0x06;
    protected static final int INVISIBLE_PROGRESSBAR = 0x07;
    private static final int MSG_SET_PERCENT = 0x8;
    private static final int MSG_SET_SPEED = 0x9;

    public ChannelLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelLoading(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadView = (LoadIcon) findViewById(R.id.loadIcon);
        if (mLoadView == null) {
            throw new InflateException("do you miss some widgets in a ChannelLoading?");
        }
    }

    public void setSpeed(Float speed) {
        // Posting through the handler moves the LoadIcon update onto the handler's thread, so
        // callers need not be on that thread.
        Message msg = Message.obtain(mHandler, MSG_SET_SPEED, speed);
        mHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this view.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SET_SPEED:
                float speed = (Float) msg.obj;
                mLoadView.setSpeed(speed);
                break;

            default:
                break;
            }
        }
    };

    public void show() {
        this.setVisibility(View.VISIBLE);
        mLoadView.setVisibility(View.VISIBLE);
        // A new task starts only when none exists or the last one has finished, so repeated show()
        // calls while loading do not stack samplers.
        if (null == mNetWorkSpeedTask || mNetWorkSpeedTask.getStatus() == AsyncTask.Status.FINISHED) {
            mNetWorkSpeedTask = new NetWorkSpeedTask();
            mNetWorkSpeedTask.execute();
        }
    }

    public void hide() {
        this.setVisibility(View.INVISIBLE);
        mLoadView.setVisibility(View.INVISIBLE);
        onDestroy();
    }

    private NetWorkSpeedTask mNetWorkSpeedTask;

    /** 每秒统计一次接收字节数，以KB/s发布下载速度 */
    class NetWorkSpeedTask extends AsyncTask<Void, Float, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            while (!isCancelled()) {
                Long oldValue = TrafficStats.getTotalRxBytes();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Long newValue = TrafficStats.getTotalRxBytes();
                // Example: 512000 bytes received across the one-second sleep gives 512000 / 1024 =
                // 500.0 KB/s.
                Float speed = (float) (newValue - oldValue) / 1024;
                publishProgress(speed);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            mLoadView.setSpeed(values[0]);
        }

    }

    public void onDestroy() {
        // 取消interruptable task
        if (null != mNetWorkSpeedTask ) {
            // cancel(true) interrupts the sleep, and the loop then sees isCancelled() and ends.
            // Clearing the field lets the next show() create a fresh task.
            mNetWorkSpeedTask.cancel(true);
            mNetWorkSpeedTask = null;
        }
    }
}
