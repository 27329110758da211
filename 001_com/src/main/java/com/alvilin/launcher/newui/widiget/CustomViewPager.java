/*
 * ViewPager whose page scrolls run for a fixed duration and whose key-driven paging can be
 * switched off. The constructors swap ViewPager's private scroller for a DurationScroller through
 * reflection. The duration getter and setter then act on that scroller. Key events still go
 * through ViewPager.dispatchKeyEvent, but the overridden executeKeyEvent only reports the
 * isCanScroll flag.
 */
package com.alvilin.launcher.newui.widiget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自定义ViewPager，为了拦截控制ViewPager的滑动事件
 *
 */
public class CustomViewPager extends ViewPager {

    @SuppressWarnings("unused")
    private static final String TAG = "CustomViewPager";

    /**
     * 控制ViewPager是否可滑动,默认可以
     */
    private boolean isCanScroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScroller(context);
    }

    public CustomViewPager(Context context) {
        super(context, null);

        initScroller(context);
    }

    /**
     * Returns 0 only when creating the DurationScroller threw.
     */
    public int getScrollerDuration() {
        if (mScroller != null) {
            return mScroller.getScrollDuration();
        }
        return 0;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * Read only by executeKeyEvent, so touch scrolling isn't affected by this flag.
     */
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    public void setScrollerDuration(int duration) {
        if (mScroller != null) {
            mScroller.setScrollDuration(duration);
        }
    }

    private DurationScroller mScroller;

    /**
     * 通过反射用固定时长的Scroller替换ViewPager内部的mScroller
     */
    private void initScroller(Context context) {
        // The scroller is created before the field lookup, so if the private field mScroller can't
        // be found or set, the exception is printed and ViewPager keeps its own scroller.
        try {
            mScroller = new DurationScroller(context, new AccelerateInterpolator());

            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            mScrollerField.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Never calls super, so ViewPager's own arrow and tab key paging doesn't happen; the return
     * value only tells the caller whether the key counts as handled.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return isCanScroll;
    }

    public static class DurationScroller extends Scroller {

        private int duration = 200;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public int getScrollDuration() {
            return duration;
        }

        public void setScrollDuration(int duration) {
            this.duration = duration;
        }

        /**
         * Both overloads use the stored duration, so every scroll ViewPager starts takes the same
         * time: with the default of 200 ms, a one-page jump and a three-page jump both last 200
         * ms.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // 忽略传入的时长，始终使用设置的时长
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
