/*
 * A RecyclerView that moves left and right focus itself and draws the focused child above its
 * neighbours. dispatchKeyEvent lets normal dispatch run first. It then searches for the next
 * focusable child and scrolls one child width when none is found yet. onDraw records the focused
 * child's index while custom drawing order is on, and getChildDrawingOrder uses that index to swap
 * the child into the last drawing slot.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.livevideo.focus.FocusUtil;

public class FocusRecyclerView extends RecyclerView {

    /**
     * Index of the focused child among the current child views, or -1 for none; it is refreshed
     * only in onDraw while drawing order is enabled.
     */
    private int mSelectedPosition = -1;

    public FocusRecyclerView(Context context) {
        super(context, null, 0);
    }

    public FocusRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FocusRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = super.dispatchKeyEvent(event);

        int keyCode = event.getKeyCode();
        View root = null;
        View focused = getFocusedChild();

        if (focused != null
                && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            ViewGroup.LayoutParams lp = focused.getLayoutParams();
            // Scroll step: the focused child's width plus padding and, for RecyclerView layout
            // params, its side margins; it is negated for LEFT so the scroll goes backward.
            int childWidth = focused.getWidth() + focused.getPaddingLeft()
                    + focused.getPaddingRight();
            if (lp instanceof RecyclerView.LayoutParams) {
                MarginLayoutParams margin = (MarginLayoutParams) lp;
                childWidth += (margin.leftMargin + margin.rightMargin);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                childWidth = -childWidth;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                root = FocusFinder.getInstance().findNextFocus(this, focused, FocusUtil
                        .toFocusSearchDirection(keyCode));
                // If no neighbour lies that way among the laid-out children, scroll one step and
                // search once more.
                if (root == null) {
                    smoothScrollBy(childWidth, 0);
                    root = FocusFinder.getInstance().findNextFocus(this, focused,
                            FocusUtil.toFocusSearchDirection(keyCode));
                }
                if (root != null) {
                    root.requestFocus();
                    if (getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                                getLayoutManager();
                        int position = getChildAdapterPosition(root);
                        // When the newly focused item sits at the first or last visible position,
                        // the list scrolls by the horizontal distance between the old and new
                        // items.
                        if (position == linearLayoutManager.findFirstVisibleItemPosition()
                                || position == linearLayoutManager.findLastVisibleItemPosition()) {
                            smoothScrollBy((int) (root.getX() - focused.getX()), 0);
                        }
                    }
                }
            }

            // 延迟重绘整个界面
            if (getRootView() != null) {
                getRootView().postInvalidateDelayed(200);
            }

            // Every LEFT or RIGHT event with a focused child is reported as handled, ACTION_UP
            // included, whatever super returned.
            return true;
        }
        return ret;
    }

    /**
     * Swaps the focused child with the last slot. Example: childCount 5 and mSelectedPosition 1
     * make i 4 return 1 and i 1 return 4, so the focused child draws last, on top. An index of
     * childCount or more leaves the order unchanged.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (mSelectedPosition < 0) {
            return i;
        } else if (i == childCount - 1) {
            return (mSelectedPosition <= i ? mSelectedPosition : i);
        } else if (i == mSelectedPosition) {
            return childCount - 1;
        }
        return i;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isChildrenDrawingOrderEnabled()) {
            // indexOfChild gives -1 when no child has focus, which returns the order to the
            // default.
            mSelectedPosition = indexOfChild(this.getFocusedChild());
        }

        super.onDraw(canvas);
    }

    public void setDrawingOrderEnabled(boolean enabled) {
        setChildrenDrawingOrderEnabled(enabled);
    }
}
