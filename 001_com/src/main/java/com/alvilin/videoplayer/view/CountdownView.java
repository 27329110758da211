/*
 * Slide-in panel that counts down from 5 to 0, one step per second, then slides out.
 * startCountdown must run first: it creates the Handler that drives the count and sets the notice
 * text, and show does nothing without it. Counting begins when the show animation starts. cancel,
 * called by the handler at zero or by a caller, drops pending ticks, plays the hide animation and
 * discards the handler, so another run needs startCountdown again.
 */
package com.alvilin.videoplayer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public class CountdownView extends LinearLayout {
    
    private Context context;
    private boolean counting;
    private TextView countdownText;
    private TextView noticeText;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Each message shows the remaining value and, while it is above zero, decrements it and posts
     * the next tick one second later, so a run shows 5, 4, 3, 2, 1, 0 over five seconds before
     * cancelling. Pending ticks are removed first, so each tick leaves at most one queued.
     */
    private final class CountdownHandler extends Handler {
        private int remainingSeconds = 10;
        public CountdownHandler() {
            super();
            // The constructor overrides the field's initial 10, so every countdown starts at 5.
            remainingSeconds = 5;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeMessages(291);
            if (countdownText != null) {
                countdownText.setText(String.valueOf(remainingSeconds));
            }
            if (remainingSeconds <= 0) {
                cancel();
            } else {
                remainingSeconds--;
                sendEmptyMessageDelayed(291, 1000);
            }
        }
    };
    
    /**
     * Non-null only between startCountdown and cancel; the no-argument Handler constructor binds
     * it to the looper of the thread that calls startCountdown.
     */
    private Handler handler;
    
    public CountdownView(Context context) {
        super(context);
        this.context = context;
    }
    
    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    protected void onFinishInflate() {
        super.onFinishInflate();
        noticeText = (TextView) findViewById(R.id.notice);
        countdownText = (TextView) findViewById(R.id.countdown);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.right_inwindow);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.right_outwindow);
        // The first tick is sent as the slide-in starts, which is also when the view is marked as
        // counting.
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                handler.sendEmptyMessage(291);
                counting = true;
                setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is hidden as soon as the slide-out starts.
                setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }
    
    public final void startCountdown() {
        handler = new CountdownHandler();
        noticeText.setText(context.getString(R.string.ok_to_restart));
    }
    
    public final void show() {
        if (handler != null) {
            setVisibility(View.VISIBLE);
            startAnimation(showAnimation);
        }
    }

    /**
     * A second call only clears counting; removing ticks, animating and dropping the handler
     * happen only while a handler exists.
     */
    public final void cancel() {
        counting = false;
        if (handler != null) {
            handler.removeMessages(291);
            startAnimation(hideAnimation);
            handler = null;
        }
    }
    
    public final boolean isCounting() {
        return counting;
    }
}
