/*
 * Counts down whole seconds on a java.util.Timer thread. It reports each remaining time to a
 * listener and then calls onFinish. start is ignored while a countdown is running, and stop
 * cancels the timer so a new start can begin.
 */
package com.alvilin.eyeprotect.support;

import com.alvilin.base.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public final class EyeProtectCountDown {

    private long remainingSeconds;

    private TickListener listener;
    private Timer timer;
    /**
     * The first tick comes 10 ms after start, and later ticks follow every 1000 ms at a fixed
     * rate.
     */
    private int initialDelay = 10;
    private int period = 1000;
    private boolean running = false;

    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public EyeProtectCountDown(TickListener listener) {
        this.listener = listener;
    }

    public void start(long millis) {
        if (!running) {
            // Truncates to whole seconds. For example, 2500 ms gives 2, so the ticks report 2000,
            // 1000 and 0, and then onFinish is called.
            remainingSeconds = millis / 1000;

            timer = new Timer();
            TimerTask ticketTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.v("EyeProtectCountDown", "eyeProtect ---- countdown " + remainingSeconds + "second." + " &&&&&&&&&");
                    // Listener calls run on the timer thread, not the UI thread.
                    listener.onTick(remainingSeconds * 1000);

                    remainingSeconds--;

                    if (remainingSeconds < 0) {
                        // stop clears running before onFinish is called, so the listener may call
                        // start again from onFinish.
                        stop();
                        listener.onFinish();
                    }
                }
            };

            timer.scheduleAtFixedRate(ticketTask, initialDelay, period);
            running = true;
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            running = false;
            LogUtil.v("EyeProtectCountDown", "eyeProtect ---- cancelCountDown");
        }
    }

}
