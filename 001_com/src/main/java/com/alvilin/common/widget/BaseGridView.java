/*
 * Makes a grid that, on SDK 19 and later, reports itself as in touch mode while it is visible and
 * holds no selection. Focus changes and setSelection set or clear a shared selection flag, and
 * isInTouchMode reads that flag. Touch dispatch separately records where each gesture starts and
 * whether any move in it exceeds 1000 px/s horizontally. A listener for left and right flings can
 * also be stored.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that, from SDK_INT 19 on, tracks whether it holds a selection
 * and reports itself as in touch mode until one is made.
 */
public class BaseGridView extends GridView {

    private static final int KITKAT = 19;

    private boolean hasSelection = false;

    public BaseGridView(Context context) {
        super(context);
    }

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (isVersionKitkat()) {
            // Losing focus clears the flag, so the grid reports touch mode again until it regains
            // focus or a position is set.
            hasSelection = gainFocus;
        }
    }

    @Override
    public void setSelection(int position) {
        // -1 is GridView's invalid position, so it leaves the flag unchanged, while any other
        // position marks a selection before the superclass moves to it.
        if (isVersionKitkat() && position != -1) {
            hasSelection = true;
        }
        super.setSelection(position);
    }

    public boolean hasSelected() {
        return hasSelection;
    }

    @Override
    public boolean isInTouchMode() {
        // Touch mode is reported only when the grid is visible on SDK 19 or later and has no
        // selection; hidden grids and older SDKs return the real mode.
        if (isVersionKitkat() && getVisibility() == View.VISIBLE) {
            if (hasSelection) {
                return super.isInTouchMode();
            } else {
                return true;
            }
        } else {
            return super.isInTouchMode();
        }
    }

    private boolean isVersionKitkat() {
        return Build.VERSION.SDK_INT >= KITKAT;
    }

    private OnTouchFlingListener mOnTouchFlingListener;

    public interface OnTouchFlingListener {
        void onFlingLeft(View v);

        void onFlingRight(View v);
    }

    public void setOnTouchFlingListener(OnTouchFlingListener listener) {
        mOnTouchFlingListener = listener;
    }

    private float firstX;

    private boolean isVelocity = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each down event records the start x and clears the fast-swipe flag, so every gesture
            // is judged on its own.
            firstX = ev.getX();
            isVelocity = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // The tracker is obtained lazily on the first move and then reused by later gestures.
            if (mTracker == null) {
                mTracker = VelocityTracker.obtain();
            }
            mTracker.addMovement(ev);
            // A unit of 1000 gives pixels per second; for example, an x velocity of -1500 exceeds
            // 1000 in magnitude, so swipes in either direction set the flag.
            mTracker.computeCurrentVelocity(1000);
            if (Math.abs(mTracker.getXVelocity()) > 1000) {
                isVelocity = true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            ev.getX();
        }
        // Every event still reaches the superclass, so the tracking never consumes touches or
        // blocks the grid's own scrolling.
        return super.dispatchTouchEvent(ev);
    }

    private VelocityTracker mTracker;

}
