// Stands in for the TV SDK's horizontal list base, which is not in the tree. The app's own
// horizontal list (com.alvilin.common.widget.HorizontalListView) lays out, scrolls and selects;
// this adds what the SDK's lists are called with: its scroll listener, its layout params, a key
// listener asked before the list moves, and the selection calls.
package com.tencent.ktsdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.widget.HorizontalListView;

public abstract class AbsHListView extends HorizontalListView {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private View.OnKeyListener mMyOnKeyListener;

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        setOnScrollListener(listener == null ? null : new HorizontalListView.OnScrollListener() {
            @Override
            public void onScroll(int firstVisiblePosition, int visibleCount, int itemCount) {
                listener.onScroll(AbsHListView.this, firstVisiblePosition, visibleCount, itemCount);
            }

            @Override
            public void onScrollStopped() {
                listener.onScrollStateChanged(AbsHListView.this, OnScrollListener.SCROLL_STATE_IDLE);
            }
        });
    }

    /** A key listener that sees each key before the list: when it takes the key, the list does not move. */
    public void setMyOnKeyListener(View.OnKeyListener listener) {
        mMyOnKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mMyOnKeyListener != null && mMyOnKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Selects the item without waiting for a layout; with no such item the selection stays. */
    public void setSelectionInt(int position) {
        setSelection(position);
    }

    /** The adapter position of the selected item, 0 with none. */
    public int getAdapterDataPos() {
        return Math.max(0, getSelectedItemPosition());
    }
}
