/*
 * A ViewPager whose page scrolls always use one fixed duration. Its touch dispatch hands the rest
 * of a gesture to its own onTouchEvent once children stop handling moves. Both constructors call
 * initScroller, which swaps ViewPager's private mScroller field for a MetroScroller by reflection.
 * That scroller ignores any duration it is given.
 */
package com.alvilin.launcher.metro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class MetroViewPager extends ViewPager {

	public MetroViewPager(Context context) {
		super(context);
		initScroller();
	}

	public MetroViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	/**
	 * Field initializers run after super() and before initScroller in each constructor, so
	 * scroller is null there.
	 */
	private final int scrollDuration = 400;
	private MetroScroller scroller = null;
	/**
	 * True from the first unhandled move until a non-move event ends the gesture.
	 */
	private boolean intercepting = false;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		try {
			if( !intercepting ) {
				// Children get the event first. An exception anywhere in dispatch leaves the
				// result false.
				ret = super.dispatchTouchEvent(ev);
				// an unhandled move sends the rest of the gesture to onTouchEvent.
				if( ret == false && ev.getAction() == MotionEvent.ACTION_MOVE )
					intercepting = true;
			}
			else {
				// While intercepting, children are bypassed. An event such as ACTION_UP clears the
				// flag after it is handled here.
				ret = onTouchEvent(ev);
				// let's check if the gesture stopped.
				if(ev.getAction() != MotionEvent.ACTION_MOVE)
					intercepting = false;
			}
		} catch(Exception e) {}
		return ret;
	}

	private void initScroller() {
		try {
			// If the reflection fails, the exception is logged and ViewPager keeps its own
			// scroller.
			if(scroller != null) {
				scroller.resetDuration();
			}else {
				// replace ViewPager's private scroller through reflection
				Field mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				scroller = new MetroScroller(getContext(), new DecelerateInterpolator());
				scroller.resetDuration();
				mScroller.set(this, scroller);
			}
		}catch(Exception e) {e.printStackTrace();}
	}

	public final class MetroScroller extends Scroller {
		/**
		 * Overwritten by resetDuration before use, since both paths in initScroller call it.
		 */
		private int duration = 500;
		public MetroScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public final void resetDuration() {
			duration = scrollDuration;
		}

		@Override
		public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, this.duration);
		}

		@Override
		public final void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, this.duration);
		}
	}
}
