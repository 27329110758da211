/*
 * Displays the current time as text and keeps it current with a handler message that re-posts
 * itself. Each tick formats System.currentTimeMillis() with timeFormat, then posts the next tick
 * after one second, one minute or one hour, depending on intervalMode. Attaching to a window or
 * becoming visible restarts the chain, and detaching or becoming hidden stops it.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.livevideo.widget.ScaleTextView;

public class TimeView extends ScaleTextView {
    private static final int MSG_TIME_TICK = 0;
    
    private static final int INTERVAL_SECOND = 0;
    private static final int INTERVAL_MINUTE = 1;
    private static final int INTERVAL_HOUR = 2;
    
    /**
     * Chooses the delay between ticks; the initial value 0 matches INTERVAL_SECOND, so the text
     * refreshes every 1000 ms.
     */
    private int intervalMode = 0;
    private String timeFormat = "kk:mm:ss";
    
    /**
     * Bound to the looper of the thread that constructs the view, so setText and rescheduling run
     * on that thread.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TIME_TICK:
                long timeInMillis = System.currentTimeMillis();
                setText(DateFormat.format(timeFormat, timeInMillis));
                
                Message tickMsg = tickHandler.obtainMessage(MSG_TIME_TICK);
                // The delay counts from this tick, not from a clock boundary: in minute mode a
                // tick at 12:00:40 draws again at 12:01:40. An intervalMode outside the three
                // cases keeps this 1000 ms default.
                long delay = 1000;
                switch (intervalMode) {
                case INTERVAL_SECOND:
                    delay = 1000;
                    break;
                case INTERVAL_MINUTE:
                    delay = 60 * 1000;
                    break;
                case INTERVAL_HOUR:
                    delay = 60 * 60 * 1000;
                    break;
                }
                tickHandler.sendMessageDelayed(tickMsg, delay);
                break;
            default:
                break;
            }
        }
    };
    
    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pending ticks are removed before a new one is posted, so only one chain runs.
        tickHandler.removeMessages(MSG_TIME_TICK);
        if (getVisibility() == View.VISIBLE) {
            tickHandler.sendMessage(tickHandler.obtainMessage(MSG_TIME_TICK));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain; otherwise the handler would keep re-posting ticks after the view has
        // left the window.
        tickHandler.removeMessages(MSG_TIME_TICK);
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Also called when an ancestor changes; visibility then belongs to changedView, and the
        // chain restarts only for VISIBLE.
        tickHandler.removeMessages(MSG_TIME_TICK);
        if (visibility == View.VISIBLE) {
            Message tickMsg = tickHandler.obtainMessage(MSG_TIME_TICK);
            tickHandler.sendMessage(tickMsg);
        }
    }
}
