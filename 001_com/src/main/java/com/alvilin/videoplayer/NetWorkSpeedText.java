/*
 * Shows the device's download speed as text, either measured by a background sampler or pushed in
 * by callers through postSpeed. When the view becomes visible with sampling on, a SpeedSampler
 * reads the total received byte count about once a second and publishes KB/s back on the UI
 * thread. postSpeed forwards each value to the handler, which formats it and schedules a reset to
 * zero after 3 s without new data. setPaused and setUseSampler change the shared flags read by
 * these paths, and hiding the view cancels the sampler.
 */
package com.alvilin.videoplayer;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alvilin.common.util.TimeUtils;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.livevideo.R;

import java.text.DecimalFormat;

public class NetWorkSpeedText extends ScaleTextView {
    
    private final static String TAG = "NetWorkSpeedText";
    
    /**
     * Threshold and divisor for switching display from KB/s to MB/s: 2048 KB/s shows as "2.0" with
     * the MB unit, while 1023.9 shows as "1023" with the KB unit.
     */
    private static int unit = 1024; // 将KB单位转换为MB的转换单位
    /**
     * Last value accepted by postSpeed, reposted when the view is shown again with sampling off.
     */
    private float speed = 0; // 当前网络速度(KB/s)
    
    private boolean paused = false; // 标识是否暂停刷新
    private boolean hidden = false; // 标识是否已经隐藏
    /**
     * Read only when the view becomes visible, so setUseSampler takes effect at the next show;
     * turning it off does not stop a sampler that is already running.
     */
    private boolean useSampler = true;
    
  public NetWorkSpeedText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    public NetWorkSpeedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public NetWorkSpeedText(Context context) {
        super(context);
        this.context=context;
    }
    
    private SpeedSampler speedSampler;
    private Context context;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        
        if(visibility == View.VISIBLE) {
            if(useSampler) {
                // A finished AsyncTask cannot be executed again, so a new one is created whenever
                // the old one has ended. The thread pool executor lets the sampling loop run
                // without waiting behind other serially executed tasks.
                if(speedSampler == null || speedSampler.getStatus() == AsyncTask.Status.FINISHED) {
                    speedSampler = new SpeedSampler();
                    speedSampler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // Without a sampler, a paused view is cleared again (setPaused(true) sends message
                // 3), otherwise the last known speed is redrawn.
                if(paused) {
                    setPaused(true);
                } else {
                    postSpeed(speed);
                }
            }
            
        } else {
            if(speedSampler != null) {
                // cancel(true) interrupts the sleeping thread; the loop then sees isCancelled()
                // and exits.
                speedSampler.cancel(true);
                speedSampler = null;
            }
        }
    }
    
    final class SpeedSampler extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return measureSpeed();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // The published value is a Float because measureSpeed divides a long byte difference
            // by a float.
            Float speed = (Float) values[0];
            postSpeed(speed.floatValue());
        }
        
        private Void measureSpeed() {
            Long rxBytesLast = 0L;
            Long rxBytesNow = 0l;
            Long timeLast = 0L;
            Long timeNow = 0L;
            // The loop also ends once the view is no longer shown, so each show starts a fresh
            // sampler in setVisibility.
            while(!isCancelled() && isShown()) {
                timeLast = TimeUtils.getCurrentTime();
                rxBytesLast = TrafficStats.getTotalRxBytes();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeNow = TimeUtils.getCurrentTime();
                // The elapsed time is divided by 1000 to get seconds, so the actual interval is
                // used rather than the nominal one-second sleep.
                int period = (int) (timeNow - timeLast);
                float diffSecond = (float)period / 1000;
                // A zero or negative interval is skipped, which avoids dividing by zero.
                if(diffSecond > 0) {
                    rxBytesNow = TrafficStats.getTotalRxBytes();
                    // Example: 2,097,152 bytes received over 1.0 s gives 2,097,152 / 1.0 / 1024 =
                    // 2048 KB/s.
                    this.publishProgress((rxBytesNow - rxBytesLast) / diffSecond / 1024);
                }
            }
            return null;
        } 
    }
    
    /**
     * 刷新网速。
     */
    public final void postSpeed(float speed) {
        // Values are dropped while paused, so neither the text nor the stored speed changes.
        if(!paused) {
            this.speed = speed;
            // Removing the pending reset first means the zero display only appears after 3 s with
            // no new value, since case 1 schedules a fresh reset.
            handler.removeMessages(2);
            Message msg = Message.obtain(handler, 1, Float.valueOf(speed));
            handler.sendMessage(msg);
        }

    }
    
    /**
     * Created with no Looper argument, so messages run on the thread that built the view. Message
     * 1 shows a speed, message 2 shows zero, and message 3 clears the text.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(android.os.Message msg) {
           switch (msg.what) {
            case 1: {
                Float download = (Float) msg.obj;
                String downloadSpeed = "";
                String units= "";

                if(download >= unit){
                    downloadSpeed = new DecimalFormat("0.0").format(
                            (float) download / unit) ;
                    units = NetWorkSpeedText.this.getResources().getString(R.string.speed_unit_mb);
                }else{
                    downloadSpeed = String.valueOf((int)download.floatValue());
                    units = NetWorkSpeedText.this.getResources().getString(R.string.speed_unit_kb);
                }
                NetWorkSpeedText.this.setText(downloadSpeed += units);
                //如果3s没有新的网速刷入，则将网速显示置0
                handler.sendEmptyMessageDelayed(2, 3000l);
                break;
            }
            case 2:
                if(!NetWorkSpeedText.this.paused){
                    Log.v(TAG, "reset download speed");
                    // The reset value is always 0, so this branch always shows "0" with the KB
                    // unit.
                    float download = 0;
                    String downloadSpeed = "";
                    String units= "";

                    if(download >= unit){
                        downloadSpeed = new DecimalFormat("0.0").format(
                                (float) download / unit) ;
                        units = NetWorkSpeedText.this.getResources().getString(R.string.speed_unit_mb);
                    }else{
                        downloadSpeed = String.valueOf((int)download);
                        units = NetWorkSpeedText.this.getResources().getString(R.string.speed_unit_kb);
                    }
                    NetWorkSpeedText.this.setText(downloadSpeed += units);
                }
                break;
            case 3:
                NetWorkSpeedText.this.setText("");
                break;
            default:
                break;
            }
        };
    };
    
    public final void setPaused(boolean paused) {
        this.paused = paused;
        // Pausing cancels any pending zero reset and clears the text; unpausing changes nothing on
        // screen until the next postSpeed.
        if(this.paused) {
            handler.removeMessages(2);
            handler.sendEmptyMessage(3);
        }
    }
    
    /**
     * 标识采用测速方式还是直接设置网速
     */
    public final void setUseSampler(boolean useSampler) {
        this.useSampler = useSampler;
    }

    /**
     * 标记控件已经隐藏。
     */
    public final void markHidden() {
        this.hidden = true;
    }
}
