/*
 * Scaled text tab that reports each touch event it dispatches to a registered callback, after the
 * view itself has handled it. dispatchTouchEvent copies the action and times into one reused
 * TouchEvent, and the callback receives that object.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alvilin.ui.widget.ScaleTextView;

/**
 * 直播主界面tab view
 */
public class LiveTvTabTextView extends ScaleTextView {

    private TouchEventCallback mTouchCallback;
    /**
     * Created on first use and overwritten by each later dispatch, so a callback that keeps the
     * reference sees the newest event's values.
     */
    private TouchEvent mTouchEvent;

    public LiveTvTabTextView(Context context) {
        this(context, null, 0);
    }

    public LiveTvTabTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveTvTabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TouchEvent createTouchEvent(MotionEvent event) {
        if (event  != null) {
            if (mTouchEvent == null) {
                mTouchEvent = new TouchEvent();
            }
            // Raw getAction() value, so the pointer index bits are kept.
            mTouchEvent.actionType = event.getAction();
            mTouchEvent.downTime = event.getDownTime();
            mTouchEvent.eventTime = event.getEventTime();
            return mTouchEvent;
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The callback runs after super and can't change the returned result; a null event reaches
        // the callback as null.
        boolean result =  super.dispatchTouchEvent(event);
        if (mTouchCallback != null) {
            mTouchCallback.onTouchEventDispatched(createTouchEvent(event));
        }
        return result;
    }

    /**
     * 设置触摸的回调
     */
    public void setOnTouchEventDispatchedCallback(TouchEventCallback callback) {
        mTouchCallback = callback;
    }

    /**
     * The fields are package-private, so only classes in com.alvilin.livetv.widget can read them.
     */
    public static class TouchEvent {

        /**
         * 操作类型
         */
        int actionType;

        /**
         * 点击的时间
         */
        long downTime;

        /**
         * 响应的时间
         */
        long eventTime;

    }

    /**
     * touch事件回调
     */
    public interface TouchEventCallback {
        /**
         * Touch事件被分发到View之后回调，通过参数返回对应的动作信息
         */
        void onTouchEventDispatched(TouchEvent event);
    }

}
