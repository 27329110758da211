/*
 * A scaling relative layout that keeps its touch listener itself and consults it before any child
 * sees a touch. If the listener returns true, the event stops there; otherwise normal dispatch to
 * the children runs.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alvilin.base.util.LogUtil;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class SearchResultContentLayout extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = "SearchResultContentLayout";
    private OnTouchListener mOnTouchListener;

    public SearchResultContentLayout(Context context) {
        super(context);
    }

    public SearchResultContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnTouchListener != null && mOnTouchListener.onTouch(this, ev)) {
            LogUtil.t(TAG, "touch event is handled!");
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Overriding this keeps View's own listener slot empty, so the listener runs only through
     * dispatchTouchEvent, ahead of the children.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }
}
