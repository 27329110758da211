/*
 * Shows a five-second countdown panel that slides in, ticks down once a second and slides out.
 * countDown resets the count and starts the slide-in animation, and the start of that animation
 * sends the first tick through a Handler. Each tick shows the current value, then either lowers it
 * and posts the next tick one second later or, at zero, calls cancelCountDown. cancelCountDown
 * stops the ticks, starts the slide-out animation and drops the handler, and the start of the
 * slide-out hides the view.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alvilin.base.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class CountdownView extends ScaleLayoutParamsLinearLayout implements Animation.AnimationListener {
    private static final int ONE_SECOND = 1000;

    private static final int MSG_COUNTDOWN= 291;

    private TextView mCountDown;
    
    private Animation mRightIn;
    
    private Animation mRightOut;
    
    private int mWaitTime = 5;
    
    /**
     * Becomes true when the slide-in animation starts, not when countDown is called, and false on
     * cancel.
     */
    private boolean mIsCounting;
    
    private Handler mHandler = new CountdownHandler();
    
    public CountdownView(Context context) {
        super(context);
    }
    
    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void cancelCountDown() {
        // The null check keeps a second cancel from restarting the slide-out, because the handler
        // is dropped after the first cancel.
        mIsCounting = false;
        if (mHandler != null ) {
            mHandler.removeMessages(MSG_COUNTDOWN);
            startAnimation(mRightOut);
            mHandler = null;
        }
    }

    public void countDown() {
        // A fresh handler is needed because cancelCountDown nulls it. mWaitTime is reset so every
        // count starts from the full wait time.
        mHandler = new CountdownHandler();
        mWaitTime = 5;
        setVisibility(View.VISIBLE);
        startAnimation(mRightIn);

    }

    public boolean isCounting() {
        return mIsCounting;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The first tick is sent when the slide-in starts, so the counting runs while the panel is
        // still sliding in.
        if (mRightIn != null && mRightIn.equals(animation)) {
            mHandler.sendEmptyMessage(MSG_COUNTDOWN);
            mIsCounting = true;
            setVisibility(View.VISIBLE);
        } else if (mRightOut != null && mRightOut.equals(animation)) {
            setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCountDown = (TextView) findViewById(R.id.countdown);
        mRightIn = AnimationUtils.loadAnimation(getContext(), R.anim.right_inwindow);
        mRightOut =AnimationUtils.loadAnimation(getContext(), R.anim.right_outwindow);
        // This view listens to both animations itself, and onAnimationStart tells them apart by
        // identity.
        mRightIn.setAnimationListener(this);
        mRightOut.setAnimationListener(this);   
    }

    private class CountdownHandler extends Handler {   
        @Override
        public void handleMessage(Message msg) { 
            if (msg.what == MSG_COUNTDOWN) { 
                // Clears any queued tick so a duplicate message cannot run a second, parallel
                // countdown.
                removeMessages(MSG_COUNTDOWN);

                if (mCountDown != null) {
                    mCountDown.setText(String.valueOf(mWaitTime));
                }
                // Starting from 5, the panel shows 5, 4, 3, 2, 1 and then 0 at about five seconds,
                // and the tick that shows 0 cancels the countdown.
                if (mWaitTime <= 0) {
                    cancelCountDown();
                } else { 
                    mWaitTime -= 1; 
                    sendEmptyMessageDelayed(MSG_COUNTDOWN, ONE_SECOND);  
                } 
            } 
        } 
    }
}
