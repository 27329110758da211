/*
 * Shows the time from TimeService in mCurrentFormat, refreshed through MSG_UPDATE_TIME messages on
 * a handler created with the main looper. Attaching to a window or becoming visible drops any
 * pending message and sends a new one at once; detaching drops it. getSleepTime turns the update
 * mode into a delay in milliseconds.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import app.time.TimeService;
import com.alvilin.ui.widget.ScaleTextView;

public class TimeView extends ScaleTextView {
    private static final String FORMAT_SECOND = "kk:mm";
    
    static final int MSG_UPDATE_TIME = 0;
    /**
     * One second is 1,000 ms, a minute is 60,000 ms and an hour is 3,600,000 ms.
     */
    private static final long TIME_SECOND = 1 * 1000L;
    private static final long TIME_MINUTE = 60 * TIME_SECOND;
    private static final long TIME_HOUR = 60 * TIME_MINUTE;
    
    public static final int MODE_UPDATE_SECOND = 0;
    public static final int MODE_UPDATE_MINUTE = 1;
    public static final int MODE_UPDATE_HOUR = 2;
    
    private int mCurrentMode = MODE_UPDATE_SECOND;
    private String mCurrentFormat = FORMAT_SECOND;
    
    Handler mHandler = new TimeHandler(this,Looper.getMainLooper());// 分发Handler消息的Handler
    
    public TimeView(Context context) {
        this(context,null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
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
        // Removing first means a repeated attach does not queue a second update message.
        mHandler.removeMessages(MSG_UPDATE_TIME);
        // An invisible view gets no update here; onVisibilityChanged starts the updates once it
        // becomes visible.
        if (getVisibility() == View.VISIBLE) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_TIME));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(MSG_UPDATE_TIME);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called for changes of this view or an ancestor. Any value other than VISIBLE only
        // cancels the pending update.
        mHandler.removeMessages(MSG_UPDATE_TIME);
        if(visibility == View.VISIBLE){
            Message msg = mHandler.obtainMessage(MSG_UPDATE_TIME);
            mHandler.sendMessage(msg);
        }
    }

    public String getDateFormat() {
        return mCurrentFormat;
    }

    /**
     * The format is only stored; the text changes at the next updateTime call.
     */
    public void setDateFormat(String format) {
        mCurrentFormat = format;
    }

    public int getUpdateTimeMode() {
        return mCurrentMode;
    }

    /**
     * Values other than the three modes make getSleepTime fall back to one second.
     */
    public void setUpdateTimeMode(int updateTimeMode) {
        mCurrentMode = updateTimeMode;
    }
    
    final void updateTime(){
        long currTime = TimeService.getTime();
        setText(DateFormat.format(mCurrentFormat, currTime));
    }
    
    final long getSleepTime(){
        // The delay starts at one second, so an unknown mode keeps that value. MODE_UPDATE_MINUTE,
        // for example, gives 60,000 ms.
        long sleepTime = TIME_SECOND;
        switch (mCurrentMode) {
        case MODE_UPDATE_SECOND:
            sleepTime = TIME_SECOND;
            break;
        case MODE_UPDATE_MINUTE:
            sleepTime = TIME_MINUTE;
            break;
        case MODE_UPDATE_HOUR:
            sleepTime = TIME_HOUR;
            break;
        }
        return sleepTime;
    }
}
