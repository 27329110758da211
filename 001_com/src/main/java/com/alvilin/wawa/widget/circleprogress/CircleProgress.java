package com.alvilin.wawa.widget.circleprogress;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.alvilin.livevideo.widget.CircleProgressView;

/**
 * The play-time ring: counts the given time down, the circle emptying, and tells its listener
 * when it starts and when it ends, at the end of the time or when released early.
 */
public class CircleProgress extends CircleProgressView {
    private ProgressListener mListener;
    private CountDownTimer mTimer;
    private long mAnimTime;
    private int mValue;

    public interface ProgressListener {
        void onProgressStartListener();

        void onProgressEndListener();
    }

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    public void setAnimTime(long animTime) {
        mAnimTime = animTime;
    }

    /** The seconds the ring counts. */
    public void setValue(int value) {
        mValue = value;
    }

    public void startTimer() {
        cancel();
        setProgress(100);
        mTimer = new CountDownTimer(mAnimTime, mAnimTime / Math.max(mValue, 1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                setProgress((int) (millisUntilFinished * 100 / mAnimTime));
            }

            @Override
            public void onFinish() {
                release();
            }
        }.start();
        if (mListener != null) {
            mListener.onProgressStartListener();
        }
    }

    /** Ends a running count at once (the player grabs); the listener hears the end. */
    public void release() {
        if (mTimer != null) {
            cancel();
            setProgress(0);
            if (mListener != null) {
                mListener.onProgressEndListener();
            }
        }
    }

    private void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void onDestroy() {
        cancel();
        mListener = null;
    }
}
