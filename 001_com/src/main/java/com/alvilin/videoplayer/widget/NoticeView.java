/*
 * Shows a short text notice and, on the main looper, schedules a HIDE_NOTICE message after a delay
 * that defaults to 1500 ms. Each new notice removes the pending message first, so the timer
 * restarts, and a negative duration schedules none. Detaching from the window drops every queued
 * message.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.ui.widget.ScaleTextView;

public class NoticeView extends ScaleTextView {
    private static final int HIDE_NOTICE = 512;
    private Handler mHandler = new NoticeHandler(this, Looper.getMainLooper());

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Clears pending messages so that none is handled for a detached view.
		mHandler.removeCallbacksAndMessages(null);
	}

    public void setNoticeText(String resourceId) {
        setText(resourceId);
    }
    
    public void showNoticeText(int resourceId) {
        showNoticeText(resourceId, 1500);
    }

    public void showNoticeText(String text) {
    	showNoticeText(text, 1500);
    }
    
    public void showNoticeText(String text, long duration) {
    	setText(text);
    	setVisibility(View.VISIBLE);
        // Restarts the timer: two calls 1000 ms apart, each with 1500, send HIDE_NOTICE once, 2500
        // ms after the first call.
        mHandler.removeMessages(HIDE_NOTICE);
        if (getVisibility() == View.VISIBLE && duration >= 0) {
            mHandler.sendEmptyMessageDelayed(HIDE_NOTICE, duration);
        }
    }

    public void showNoticeText(int resourceId, long duration) {
    	String text = getContext().getString(resourceId);
    	showNoticeText(text, duration);
    }
}
