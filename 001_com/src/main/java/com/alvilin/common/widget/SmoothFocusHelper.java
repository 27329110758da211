package com.alvilin.common.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Draws the focus frame of a SmoothFocusLayout. When focus moves to another child, the moving
 * drawable slides from the old frame to the new one in loopCountMax steps, one step every
 * delay ms; then the selected drawable is drawn around the focused view.
 */
public final class SmoothFocusHelper implements ViewTreeObserver.OnGlobalFocusChangeListener {

    /** Told when the frame has reached a newly focused view. */
    public interface SmoothFocusListener {
        void onSmoothFocusFinished(View focused);
    }

    private final ViewGroup mHost;
    private final Drawable mMovedDrawable;
    private Drawable mSelectDrawable;
    private final int mLoopCountMax;
    private final int mDelay;

    private final Rect mFromRect = new Rect();
    private final Rect mToRect = new Rect();
    private final Rect mDrawRect = new Rect();
    private int mLoop;
    private boolean mAnimating;
    private View mSelectedView;
    private SmoothFocusListener mListener;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            mLoop++;
            if (mLoop >= mLoopCountMax) {
                mAnimating = false;
                if (mListener != null) {
                    mListener.onSmoothFocusFinished(mSelectedView);
                }
            } else {
                mHost.postDelayed(this, mDelay);
            }
            mHost.invalidate();
        }
    };

    public SmoothFocusHelper(ViewGroup host, Drawable movedDrawable, Drawable selectDrawable,
            int loopCountMax, int delay) {
        mHost = host;
        mMovedDrawable = movedDrawable;
        mSelectDrawable = selectDrawable;
        mLoopCountMax = Math.max(1, loopCountMax);
        mDelay = delay;
    }

    public void registerOrUnregister(boolean register) {
        ViewTreeObserver observer = mHost.getViewTreeObserver();
        if (register) {
            observer.addOnGlobalFocusChangeListener(this);
        } else {
            observer.removeOnGlobalFocusChangeListener(this);
            mHost.removeCallbacks(mStep);
            mAnimating = false;
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus != null && isInHost(newFocus)) {
            moveTo(newFocus);
        }
    }

    public void setSelectedView(View view) {
        if (view != null) {
            moveTo(view);
        }
    }

    public View getSelectView() {
        return mSelectedView;
    }

    public void setSelectDrawable(Drawable drawable) {
        mSelectDrawable = drawable;
        mHost.invalidate();
    }

    public void setSmoothFocusLister(SmoothFocusListener listener) {
        mListener = listener;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void draw(Canvas canvas) {
        if (mSelectedView == null) {
            return;
        }
        if (mAnimating) {
            // Linear step between the two frames.
            float t = (float) mLoop / mLoopCountMax;
            mDrawRect.set(mix(mFromRect.left, mToRect.left, t), mix(mFromRect.top, mToRect.top, t),
                    mix(mFromRect.right, mToRect.right, t), mix(mFromRect.bottom, mToRect.bottom, t));
            drawAround(canvas, mMovedDrawable, mDrawRect);
        } else {
            viewRect(mSelectedView, mDrawRect);
            drawAround(canvas, mSelectDrawable != null ? mSelectDrawable : mMovedDrawable, mDrawRect);
        }
    }

    private void moveTo(View view) {
        boolean first = mSelectedView == null;
        if (first) {
            viewRect(view, mFromRect);
        } else if (mAnimating) {
            mFromRect.set(mDrawRect);
        } else {
            viewRect(mSelectedView, mFromRect);
        }
        mSelectedView = view;
        viewRect(view, mToRect);
        mHost.removeCallbacks(mStep);
        mLoop = 0;
        mAnimating = !first && !mFromRect.equals(mToRect);
        if (mAnimating) {
            mHost.postDelayed(mStep, mDelay);
        } else if (mListener != null) {
            mListener.onSmoothFocusFinished(view);
        }
        mHost.invalidate();
    }

    private boolean isInHost(View view) {
        return isChildOf(mHost, view);
    }

    /**
     * True when view lies somewhere inside parent (not parent itself).
     */
    public static boolean isChildOf(ViewGroup parent, View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    private void viewRect(View view, Rect out) {
        view.getDrawingRect(out);
        if (isInHost(view)) {
            mHost.offsetDescendantRectToMyCoords(view, out);
        }
    }

    private static void drawAround(Canvas canvas, Drawable drawable, Rect rect) {
        if (drawable == null) {
            return;
        }
        // The drawable's padding is the width of the frame drawn outside the view.
        Rect padding = new Rect();
        drawable.getPadding(padding);
        drawable.setBounds(rect.left - padding.left, rect.top - padding.top,
                rect.right + padding.right, rect.bottom + padding.bottom);
        drawable.draw(canvas);
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }
}
