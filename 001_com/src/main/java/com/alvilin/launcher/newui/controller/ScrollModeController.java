package com.alvilin.launcher.newui.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * Watches D-pad key presses on the home screen. Presses that follow each other faster than the
 * scroll interval switch to fast-scroll mode (images are held back); once no key has come for one
 * interval, normal mode returns.
 */
public class ScrollModeController {
    private final ScrollModeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable backToNormal = new Runnable() {
        @Override
        public void run() {
            if (fast) {
                fast = false;
                listener.onNormalScrollListener();
            }
        }
    };
    private int interval = 300;
    private long lastKeyTime;
    private boolean fast;

    public ScrollModeController(ScrollModeListener listener) {
        this.listener = listener;
    }

    public void setScrollInterval(int interval) {
        this.interval = interval;
    }

    public void onKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                long now = SystemClock.uptimeMillis();
                if (!fast && lastKeyTime != 0 && now - lastKeyTime < interval) {
                    fast = true;
                    listener.onFastScrollListener();
                }
                lastKeyTime = now;
                handler.removeCallbacks(backToNormal);
                handler.postDelayed(backToNormal, interval);
                break;
            default:
                break;
        }
    }

    public void release() {
        handler.removeCallbacks(backToNormal);
    }

    public interface ScrollModeListener {
        void onFastScrollListener();

        void onNormalScrollListener();
    }
}
