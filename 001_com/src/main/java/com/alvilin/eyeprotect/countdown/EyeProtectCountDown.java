/*
 * Counts down whole seconds on a java.util.Timer and reports each step to a CountDownListener,
 * with callbacks arriving on the timer's background thread. Each tick reports the remaining time,
 * then decrements it, and stops the timer and calls onFinish once it drops below zero. The running
 * flag makes a second start a no-op until stop cancels the timer.
 */
package com.alvilin.eyeprotect.countdown;

import com.alvilin.base.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/** 护眼秒倒计时工具 */
public final class EyeProtectCountDown {

    /** 首次执行前的延迟毫秒数 */
    private int initialDelay = 10;

    /** 是否正在倒计时， 初始为false */
    private boolean running = false;

    /** 剩余总秒数 */
    private long remainingSeconds;

    /** 每次间隔毫秒数 */
    private int period = 1000;

    /** 定时器 */
    private Timer timer;

    private CountDownListener listener;

    public EyeProtectCountDown(CountDownListener listener) {
        this.listener = listener;
    }

    public final void start(long millis) {
        if (!running) {
            // Integer division drops the remainder: 2500 ms gives 2, so ticks report 2000, 1000
            // and 0 before onFinish, three ticks in all.
            remainingSeconds = millis / 1000;
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public final void run() {
                    LogUtil.v("EyeProtectCountDown", "eyeProtect ---- countdown " + remainingSeconds
                                    + "second. &&&&&&&&&");
                    listener.onTick(remainingSeconds * 1000);
                    remainingSeconds--;
                    if (remainingSeconds < 0) {
                        // stop runs before onFinish and clears running, so a start made from
                        // inside onFinish is not ignored.
                        EyeProtectCountDown.this.stop();
                        listener.onFinish();
                    }
                }
            };
            timer.scheduleAtFixedRate(task, initialDelay, period);
            running = true;
        }
    }

    public final void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            running = false;
            LogUtil.v("EyeProtectCountDown", "eyeProtect ---- cancelCountDown");
        }
    }

    // interface ------------------------------------------------------------------------------------------------------

    public interface CountDownListener {

        public void onTick(long millis);

        public void onFinish();
    }

}
