/*
 * Shows the device-wide download rate as a KB or MB string. While the view is visible with
 * monitoring on, a background task samples TrafficStats total received bytes about once a second
 * and publishes the rate in KB/s. A UI-thread handler formats each value and, three seconds later,
 * resets the text to zero unless a newer value cancels that reset. Once marked finished, new
 * values are dropped and the text switches to a load-finished string or blank. Hiding the view
 * cancels the sampling task.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alvilin.common.util.TimeUtil;
import com.alvilin.ui.widget.ScaleTextView;
import com.alvilin.livevideo.R;

import java.text.DecimalFormat;

public class NetWorkSpeedText extends ScaleTextView {
    
    private SpeedMonitorTask speedTask;
    /**单位转换使用的乘数,1KB=1024B, 1MB=1024KB**/
    private static int unitSize = 1024;
    
    /**
     * Last value given to updateSpeed, shown again when the view becomes visible with monitoring
     * turned off.
     */
    private float speed = 0f;
    private Context context;
    
    /**
     * While true, updateSpeed ignores new values and pending zero resets have no effect.
     */
    private boolean finished = false;
    /**
     * Makes the finished state show blank text instead of the load-finished string.
     */
    private boolean loadFinished = false;
    
    private boolean monitorWhenVisible = true;
    
    public NetWorkSpeedText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public NetWorkSpeedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NetWorkSpeedText(Context context) {
        super(context);
        this.context = context;
    }
    
    /**
     * Message codes: 1 shows the KB/s value in msg.obj, 2 resets the shown speed to zero, 3 shows
     * the finished state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    float kb = (Float) msg.obj;
                    String number = null;
                    String unit = null;
                    // Values of 1024 KB/s or more switch to MB with one decimal, e.g. 1536 gives
                    // "1.5" and the MB unit; 800.7 is truncated to "800" with the KB unit.
                    if (kb >= unitSize) {
                        float mb = kb / unitSize;
                        DecimalFormat df = new DecimalFormat("0.0");
                        number = df.format(mb);
                        unit = getResources().getString(R.string.speed_unit_mb);
                    } else {
                        number = String.valueOf((int)kb);
                        unit = getResources().getString(R.string.speed_unit_kb);
                    }
                    setText(number + unit);
                    // Only fires if no newer value arrives within three seconds, since updateSpeed
                    // removes any pending reset first.
                    handler.sendEmptyMessageDelayed(2, 3000);
                    break;
                case 2:
                    if (!finished) {
                        Log.v("NetWorkSpeedText", "reset download speed");
                        // With zero as input the KB branch is taken, so the text becomes "0" plus
                        // the KB unit.
                        float kbReset = 0f;
                        String reset = null;
                        String unitReset = null;
                        if (kbReset >= unitSize) {
                            float mb = kbReset / unitSize;
                            DecimalFormat df = new DecimalFormat("0.0");
                            reset = df.format(mb);
                            unitReset = getResources().getString(R.string.speed_unit_mb);
                        } else {
                            reset = String.valueOf((int)kbReset);
                            unitReset = getResources().getString(R.string.speed_unit_kb);
                        }
                        setText(reset + unitReset);
                    }
                    break;
                case 3:
                    if (loadFinished) {
                        setText("");
                    } else {
                        setText(context.getString(R.string.video_load_finish));
                    }
                    break;
            }
        };
    };
    
    /**
     * 
     * @param value 下载速度,单位为KB/S
     */
    public final void updateSpeed(float value) {
        if (!finished) {
            speed = value;
            // Drops the reset queued by the previous value so it cannot overwrite this fresher
            // one.
            handler.removeMessages(2);
            Message msg = Message.obtain(handler, 1, Float.valueOf(value));
            handler.sendMessage(msg);
        }
    }
    
    public final void setFinished(boolean isFinished) {
        finished = isFinished;
        // Turning finished off only clears the flag; the text stays until the next update.
        if (finished) {
            handler.removeMessages(2);
            handler.sendEmptyMessage(3);
        }
    }
    
    public final boolean isFinished() {
        return finished;
    }
    
    public final void setMonitorWhenVisible(boolean monitor) {
        monitorWhenVisible = monitor;
    }
    
    public final void markLoadFinished() {
        loadFinished = true;
    }
    
    final class SpeedMonitorTask extends AsyncTask<Void, Float, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Long totalByte = Long.valueOf(0);
            // Sampling stops as soon as the task is cancelled or the view is no longer shown on
            // screen.
            while (!isCancelled() && isShown()) {
                long begin = TimeUtil.now();
                totalByte = TrafficStats.getTotalRxBytes();
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long end = TimeUtil.now();
                // Divides by the measured elapsed time rather than assuming one second, e.g.
                // 2,097,152 bytes over 1.0 s gives 2048 KB/s, shown as "2.0" MB.
                float deltaSec = (float)(end - begin) / 1000f;
                // Skips the sample when no time elapsed, avoiding a division by zero.
                if (deltaSec > 0) {
                    float downloadSpeed = (TrafficStats.getTotalRxBytes() - totalByte) / deltaSec / 1024f;
                    publishProgress(downloadSpeed);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            float value = values[0];
            updateSpeed(value);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (monitorWhenVisible) {
                // Starts a new task only when none exists or the previous one has ended, so
                // repeated calls keep the running task.
                if (speedTask == null || speedTask.getStatus() == AsyncTask.Status.FINISHED) {
                    speedTask = new SpeedMonitorTask();
                    speedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (finished) {
                setFinished(true);
            } else {
                updateSpeed(speed);
            }
        } else {
            if (speedTask != null) {
                // Cancelling with interruption wakes the sleeping loop so it can see the cancel
                // and exit.
                speedTask.cancel(true);
                speedTask = null;
            }
        }
    }
    
}
