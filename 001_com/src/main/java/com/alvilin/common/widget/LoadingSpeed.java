/*
 * Shows a loading icon with the current download speed and optional two-line text prompts, all
 * updated through a handler created on the UI thread. While calculation mode is on, show() starts
 * a sampling loop on a lazily created HandlerThread. Each tick, about one second apart, it reads
 * the device-wide received-byte counter, works out a speed in KiB per second and posts it to the
 * UI handler. hide() or removeTaskMessage() stop the loop, and exit() stops it, ends the thread
 * and drops both handlers. Prompts are posted with a delay and replace any pending one.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.util.TimeUtil;
import com.alvilin.livevideo.R;

public class LoadingSpeed extends ScaleLayoutParamsLinearLayout {

    private static final String TAG = "LoadingSpeed";

    /**
     * MSG_SET_SPEED, MSG_RESET_SPEED, MSG_SHOW_PROMPT and MSG_REFRESH_SPEED go to mHandler;
     * MSG_GET_NETWORK_SPEED goes only to mTaskHandler, so the value ranges do not clash.
     */
    private static final int MSG_RESET_SPEED = 2;
    private static final int MSG_SET_SPEED = 1;
    private static final int MSG_GET_NETWORK_SPEED = 0x6001;

    private LoadIcon mLoadView;
    /**
     * Read only in show(), so a change made while the view is showing takes effect at the next
     * show().
     */
    private boolean mIsCalculateDownloadSpeed = true;
    private boolean mIsShowMenu = false;
    private LinearLayout mPromptLayout;
    private TextView mPrompt1;
    private TextView mPrompt2;
    private static final int MSG_SHOW_PROMPT = 3;
    private static final int MSG_REFRESH_SPEED = 4;
    private Handler mHandler;
    /**
     * Read once per instance, with a default of 5. A positive value is the length of the averaging
     * window in samples; zero or less selects the mode that uses the measured time between two
     * samples.
     */
    private final int SPEED_AVERAGE_MAX_SECOND = OnlineParamsLoader.getInt("video_loading_speed_average_seconds",5);
    /**
     * Samples taken since the last show(); the ring slot is this count modulo the window length.
     */
    private int mSpeedAverageCount = 0;
    /**
     * Ring of counter readings, one per tick, recreated empty by each show().
     */
    private long [] recordBytes;
    private Handler mTaskHandler;
    private HandlerThread mTaskThread;

    public LoadingSpeed(Context context) {
        super(context);
    }

    public LoadingSpeed(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the load icon is required here; the prompt views are also looked up and are used
        // when prompts are shown or hidden.
        mLoadView = (LoadIcon) findViewById(R.id.loadIcon);
        mPromptLayout = (LinearLayout) findViewById(R.id.play_interrupt_prompt);
        mPrompt1 = (TextView) findViewById(R.id.prompt1_text);
        mPrompt2 = (TextView) findViewById(R.id.prompt2_text);
        if (mLoadView == null) {
            throw new InflateException("do you miss some widgets in a ChannelLoading?");
        }
        // With no looper given, this handler is bound to the thread running onFinishInflate, so
        // view updates posted from the sampling thread land on the UI thread.
        mHandler = new Handler() {
            @Override
            public final void handleMessage(android.os.Message msg) {
                try {
                switch (msg.what) {
                    case MSG_SET_SPEED:
                        float speed = (Float) msg.obj;
                        LogUtil.i(TAG, "update download speed: "+speed+" loadview:"+mLoadView);
                        mLoadView.setSpeed(speed);
                        // The speed falls back to 0 three seconds after the last setSpeed, unless
                        // another setSpeed cancels the reset first.
                        long delay = 3000L;
                        mHandler.sendEmptyMessageDelayed(MSG_RESET_SPEED, delay);
                        break;
                    case MSG_RESET_SPEED:
                        LogUtil.i(TAG, "reset download speed :" + mLoadView);
                        mLoadView.setSpeed(0);
                        break;
                    case MSG_SHOW_PROMPT:
                        // arg1 and arg2 carry the string resource ids and obj carries the
                        // mouse-click flag, as packed by show(boolean, int, int, boolean, int).
                        showPrompt(msg.arg1, msg.arg2, (Boolean) msg.obj);
                        break;
                    case MSG_REFRESH_SPEED:
                        mLoadView.setSpeed((Float) msg.obj);
                        break;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            };
        };
    }

    public void setCalculateMode(boolean isCalculate) {
        mIsCalculateDownloadSpeed = isCalculate;
    }

    public void setSpeed(float speed) {
        if (mHandler != null) {
            // Cancelling the pending reset keeps a value posted again within 3 s on screen,
            // instead of letting the older reset clear it.
            mHandler.removeMessages(MSG_RESET_SPEED);
            Message msg = Message.obtain(mHandler, MSG_SET_SPEED, (Float) speed);
            mHandler.sendMessage(msg);
        }
    }

    public void exit() {
        LogUtil.i(TAG, "load speed view exit ~~~~~~~~~~~~");
        try {
            if (mTaskHandler != null) {
                // Pending samples are cleared before the thread quits, so no sample runs after
                // this point.
                mTaskHandler.removeCallbacksAndMessages(null);
                mTaskHandler = null;
            }
            
            if (mTaskThread != null) {
                mTaskThread.quit();
                mTaskThread = null;
            }
            
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                // With mHandler null, setSpeed, refreshSpeed and prompt requests do nothing, but a
                // later show() in calculation mode would create a new sampling thread through
                // createTaskHandler.
                mHandler = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshSpeed(float speed) {
        if(mHandler !=null){
            // Drops a refresh not yet delivered, so only the newest measured value reaches the
            // icon.
            mHandler.removeMessages(MSG_REFRESH_SPEED);
            Message msg = Message.obtain(mHandler, MSG_REFRESH_SPEED, speed);
            mHandler.sendMessage(msg);
        }
    }
    public void show() {
        setVisibility(View.VISIBLE);
        mLoadView.showLoading(null);
        if (mIsCalculateDownloadSpeed) {
            // Each show() starts a fresh window, so speeds from an earlier loading period are not
            // mixed in.
            mSpeedAverageCount = 0;
            recordBytes = new long[SPEED_AVERAGE_MAX_SECOND];
            // The current counter and time form the baseline; the first speed is computed about
            // one second later on the sampling thread.
            handlerTask(MSG_GET_NETWORK_SPEED, new SpeedSample(TrafficStats.getTotalRxBytes(), TimeUtil.now()), 1000);
        }
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
        mLoadView.hideLoading();
        // Stops the sampling loop, but the thread stays alive for reuse until exit().
        removeTaskMessage();
    }

    private void createTaskHandler(){
        // Created on first use and reused across show() and hide() calls until exit() clears it.
        if (mTaskHandler == null) {
            mTaskThread = new HandlerThread("network_speed_thread");
            mTaskThread.start();
            mTaskHandler = new Handler(mTaskThread.getLooper()) {
                @Override
                public final void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_GET_NETWORK_SPEED:
                            SpeedSample speedSample = (SpeedSample) msg.obj;
                            getNetworkSpeed(speedSample.rxBytes, speedSample.timeMillis);
                            break;
                    }
                }
            };
        }
    }

    private void handlerTask(int what, SpeedSample speedSample,long delay) {
        createTaskHandler();
        // Removing the pending sample first keeps a single loop, so repeated show() calls do not
        // start parallel sampling chains.
        mTaskHandler.removeMessages(what);

        Message msg = mTaskHandler.obtainMessage(what, speedSample);
        mTaskHandler.sendMessageDelayed(msg, delay);
        LogUtil.i(TAG, "handle task :" + this);
    }

    public void removeTaskMessage() {
        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
            LogUtil.i(TAG, "remove task message ~~~~~");
        }
    }

    private void getNetworkSpeed(Long prevRxBytes, long prevTimeMillis) {
        // TrafficStats returns UNSUPPORTED (-1) when it cannot read the counter; a baseline that
        // is not positive skips the calculation and just takes a new baseline.
        if (prevRxBytes > 0 && prevTimeMillis > 0) {
            long curRxBytes = TrafficStats.getTotalRxBytes();
            long curTimeMilis = TimeUtil.now();
        if(SPEED_AVERAGE_MAX_SECOND > 0){
            if(recordBytes == null || recordBytes.length == 0){
                mSpeedAverageCount = 0;
                recordBytes = new long[SPEED_AVERAGE_MAX_SECOND];
            }
            // While the window fills, the baseline is the first stored counter and the duration
            // grows by one each second. Example: count 2 gives duration 3 and a speed of (cur -
            // recordBytes[0]) / 3 / 1024. Once full, the baseline is the oldest slot, which is
            // still kept after the newest counter is stored.
            int index = mSpeedAverageCount%SPEED_AVERAGE_MAX_SECOND;
            // prevRxBytes is the reading taken one tick earlier, so slot k holds the counter from
            // the tick before sample k.
            recordBytes[index] = prevRxBytes;
            int duration = mSpeedAverageCount<SPEED_AVERAGE_MAX_SECOND?mSpeedAverageCount+1:SPEED_AVERAGE_MAX_SECOND;
            long average = mSpeedAverageCount<SPEED_AVERAGE_MAX_SECOND?recordBytes[0]:recordBytes[(index+1)%SPEED_AVERAGE_MAX_SECOND];
            // On the first sample recordBytes[0] is prevRxBytes, a one-second delta; a baseline
            // that is not positive falls back to the same.
            if(average <=0 || duration<=0){
                average = prevRxBytes;
                duration = 1;
            }
            // Full-window example with length 5 at count 7: index is 2 and the baseline is slot 3,
            // written at count 3 from the reading five ticks before the current one, so duration 5
            // matches. The window assumes one-second ticks rather than measuring the elapsed time.
            long resultSpeed = (curRxBytes - average)/duration/1024;
            LogUtil.t(TAG,"count:"+mSpeedAverageCount+". index:"+index+". duration:"+duration+". result:"+resultSpeed);
            // A negative delta, for example after the counter resets, is shown as 0; the long
            // result is widened to float.
            refreshSpeed(resultSpeed<0?0:resultSpeed);
            // Only show() resets the count, so it keeps growing while the view stays shown.
            mSpeedAverageCount++;
        }else{
            // timeInterval的单位为秒
            float timeInterval = ((float)(curTimeMilis - prevTimeMillis))/1000;
            if (timeInterval > 0) {
                // Example: 512000 bytes over 2.0 s gives 512000 / 2 / 1024 = 250 KiB per second.
                float rxSpeed = (float)(curRxBytes - prevRxBytes) / timeInterval / 1024;
                refreshSpeed(rxSpeed<0?0:rxSpeed);
            }
        }
            // Each sample schedules the next one, so the loop runs until its messages are removed.
            handlerTask(MSG_GET_NETWORK_SPEED, new SpeedSample(curRxBytes, curTimeMilis), 1000);
        } else {
            handlerTask(MSG_GET_NETWORK_SPEED, new SpeedSample(TrafficStats.getTotalRxBytes(), TimeUtil.now()), 1000);
        }
    }

    /**
     * Carries a counter reading and its time through the message object to the next tick; as an
     * inner class, it also holds a reference to this view.
     */
    final class SpeedSample {
        Long rxBytes;
        long timeMillis;

        public SpeedSample(Long rxBytes, long timeMillis) {
            this.rxBytes = rxBytes;
            this.timeMillis = timeMillis;
        }
    }

    private boolean isAvailable() {
        return true;
    }

    /**
     *
     * @param show 是否为新的提示信息
     * @param startText 开始的提示字符串
     * @param finishText 结束的提示字符串
     * @param mouseClick 是否是鼠标点击显示
     * @param delay 多少毫秒之后显示
     */
    public void show(boolean show, int startText, int finishText, boolean mouseClick,int delay){
        // A false show flag posts no prompt, and a prompt already pending stays scheduled.
        if (show && isAvailable() && mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_PROMPT);
            Message msg = mHandler.obtainMessage(MSG_SHOW_PROMPT, startText, finishText, mouseClick);
            mHandler.sendMessageDelayed(msg,delay);
        }
        // The loading icon, and in calculation mode the sampling loop, start whatever the flags
        // are.
        show();
    }

    public void hide(boolean isLoadShow,boolean isHidePromt){
        // Despite its name, a true isLoadShow hides the loading icon and stops sampling.
        if(isLoadShow){
            mLoadView.hideLoading();
            removeTaskMessage();
        }
        // Cancels a delayed prompt as well, so one already scheduled cannot reappear after this
        // hide.
        if(isHidePromt){
            if(mHandler !=null){
                mHandler.removeMessages(MSG_SHOW_PROMPT);
            }
            mPromptLayout.setVisibility(View.INVISIBLE);
        }
        // isShown also checks ancestors, so if this view is already invisible, both children count
        // as hidden and the whole view becomes GONE.
        if(!mLoadView.isShown()&&!mPromptLayout.isShown()){
            setVisibility(View.GONE);
        }
    }

    private void showPrompt(int startText, int finishText, boolean mouseClick) {
        // The menu flag is checked when the delayed prompt is delivered, not when show() schedules
        // it.
        if (mIsShowMenu) {
            return;
        }
        Context context = getContext();
        String prompt1Text = "";
        String prompt2Text = "";
        // An id of -1 leaves that line as an empty string.
        if (startText != -1) {
            prompt1Text = context.getString(startText);
        }
        if (finishText != -1) {
            prompt2Text = context.getString(finishText);
        }
        mPrompt1.setText(prompt1Text);
        mPrompt2.setText(prompt2Text);
        mPromptLayout.setVisibility(View.VISIBLE);
        // The whole view is made visible too, since hide(boolean, boolean) may have set it to
        // GONE.
        setVisibility(View.VISIBLE);
    }

    public void setIsShowMenu(boolean showMenu) {
        mIsShowMenu = showMenu;
    }

}
