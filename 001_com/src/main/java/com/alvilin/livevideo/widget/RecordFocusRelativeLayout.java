/*
 * Routes direction keys so that focus moves to a remembered neighbour when possible. The focused
 * descendant handles the key first. If it declines and the key is a press, the cached neighbour
 * for that direction is tried; otherwise FocusFinder searches inside this layout, and its result
 * is cached and then focused. reset forgets every remembered neighbour.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import com.alvilin.livevideo.focus.FocusUtil;
import com.alvilin.livevideo.util.ViewNeighborCache;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

/**
 * 方向键移动焦点时优先使用mRecorder中记录的目标；没有记录时通过FocusFinder查找，并记录在mRecorder中
 */
public class RecordFocusRelativeLayout extends ScaleLayoutParamsRelativeLayout {

    /**
     * Maps a focused view and a direction to the view that received focus for that move before;
     * entries stay until reset.
     */
    ViewNeighborCache mRecorder = new ViewNeighborCache();

    public RecordFocusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecordFocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordFocusRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (FocusUtil.isDirectionKey(event.getKeyCode())) {
            View view = findFocus();
            if(view!= null) {
                // Every action, key-up included, goes to the focused view first, so its own key
                // handling is never bypassed.
                if (view.dispatchKeyEvent(event)) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int directKey = FocusUtil.toFocusSearchDirection(event.getKeyCode());
                    View newFocusView = mRecorder.getNeighbor(view, directKey);
                    // A cached neighbour that refuses focus falls back to a fresh FocusFinder
                    // search, and that result is then cached for this view and direction.
                    if (newFocusView != null && newFocusView.requestFocus()) {
                        return true;
                    }
                    newFocusView = FocusFinder.getInstance().findNextFocus(this, view, directKey);
                    if (newFocusView != null) {
                        mRecorder.cacheNeighbor(view, directKey, newFocusView);
                        // The key is consumed even if requestFocus fails, once FocusFinder has
                        // found a target.
                        newFocusView.requestFocus();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void reset() {
        mRecorder.clear();
    }
}
