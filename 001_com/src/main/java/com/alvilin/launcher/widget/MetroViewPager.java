/*
 * Makes a ViewPager whose page-scroll animations run for a fixed time, and changes how touch
 * events are routed. Each constructor uses reflection to swap the pager's internal scroller for a
 * DurationScroller set to 400 ms with deceleration. When a move event goes unhandled by normal
 * dispatch, a flag sends later events straight to onTouchEvent until a non-move event arrives.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class MetroViewPager extends ViewPager {
    
    /**
     * Set once super.dispatchTouchEvent returns false for a move; while set, events skip child
     * dispatch, and the first non-move event (such as up) clears it after reaching onTouchEvent.
     */
    private boolean mBlockMoveAction;
    private final int SCROLLER_DURATION = 400;
    private DurationScroller scroller = null;
    
    public MetroViewPager(Context context) {
        super(context);
        setScrollerTime(SCROLLER_DURATION);
    }
    public MetroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollerTime(SCROLLER_DURATION);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            if (!mBlockMoveAction) {
                handled = super.dispatchTouchEvent(ev);
                if (!handled && ev.getAction() == MotionEvent.ACTION_MOVE) {
                    mBlockMoveAction = true;
                }
            } else {
                handled = onTouchEvent(ev);
                if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                    mBlockMoveAction = false;
                }
            }
        } catch (Exception e) {
            // Any exception during dispatch is printed and the event is reported as unhandled
            // (false).
            e.printStackTrace();
        }
        return handled;
    }

    /** 
     * 通过反射替换ViewPager的mScroller，设置翻页滚动时长
     */ 
    public void setScrollerTime(int duration) { 
        try {
            // After the first successful call, the installed scroller is reused, so reflection
            // runs only once.
            if (scroller != null){
                scroller.setDuration(duration);
            }else{
                Field mScroller = ViewPager.class.getDeclaredField("mScroller"); 
                mScroller.setAccessible(true);  
                scroller = new DurationScroller(getContext(), new DecelerateInterpolator()); 
                scroller.setDuration(duration);
                // If the field lookup or assignment throws, the trace is printed and the pager
                // keeps its default scroller.
                mScroller.set(this, scroller);
            }
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
    }

    public final class DurationScroller extends Scroller {        
        /**
         * 500 applies only until setDuration; the pager's constructors set 400.
         */
        private int duration = 500;
        public DurationScroller(Context context, Interpolator interpolator) { 
            super(context, interpolator); 
        }
        public final void setDuration(int time) {
            duration = time;   
        }    

        /**
         * The duration argument is ignored: a scroll ViewPager asks to take 250 ms still takes the
         * stored 400.
         */
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) { 
            super.startScroll(startX, startY, dx, dy, this.duration); 
        } 
        
        public final void startScroll(int startX, int startY, int dx, int dy) { 
            super.startScroll(startX, startY, dx, dy, duration);
        } 
    } 
}
