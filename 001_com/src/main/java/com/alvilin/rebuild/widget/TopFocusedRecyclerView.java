/*
 * RecyclerView for D-pad navigation whose focused item is scrolled to the top. It works with
 * TopFocusedLinearLayoutManager, which must be its layout manager because the key and scroll paths
 * cast to it. dispatchKeyEvent first reports every key to any registered OnKeyListener. It then
 * blocks up or down keys while the focused item is not laid out or not visible. Finally, it lets
 * the layout manager start a scroll before default focus handling. The two scrollToPosition forms
 * choose between an instant and an animated scroll.
 */
package com.alvilin.rebuild.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class TopFocusedRecyclerView extends RecyclerView {

    /**
     * Kept so dispatchKeyEvent can call it before any other handling. setOnKeyListener also
     * registers it with the base view.
     */
    private OnKeyListener mOnKeyListener;

    public TopFocusedRecyclerView(@NonNull Context context) {
        super(context, null, 0);
        init();
    }

    public TopFocusedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public TopFocusedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Child index among attached views, not adapter position. -1 when no child holds focus.
     */
    final int getCurrentFocusViewPosition() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.hasFocus()) {
                return i;
            }
        }
        return -1;
    }

    private void init() {
        // The drawing-order callback is installed only when the view is created outside touch
        // mode.
        if (isInTouchMode()) {
            return;
        }
        setChildDrawingOrderCallback(new TopChildOrderCallback(this));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mOnKeyListener != null) {
            // Its return value is ignored, so the listener cannot consume the key here.
            mOnKeyListener.onKey(this, event.getKeyCode(), event);
        }
        TopFocusedLinearLayoutManager layoutManager = ((TopFocusedLinearLayoutManager) getLayoutManager());
        Adapter adapter = getAdapter();
        if (null == adapter) {
            return false;
        }
        int position = getCurrentFocusAdapterPosition();
        // Unlike CenterRecyclerView, this check uses the currently focused item, not its
        // neighbour, and applies to press and release alike.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

            int nexPosition = position;
            ViewHolder viewHolder = findViewHolderForAdapterPosition(nexPosition);
            if (viewHolder == null) {

                return true;
            } else {
                Rect rect = new Rect();
                boolean visible = viewHolder.itemView.getGlobalVisibleRect(rect);
                // A focused item that is fully clipped off screen blocks the key.
                if (!visible) {

                    return true;
                }
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {


            int currentPosition = position;
            ViewHolder viewHolder = findViewHolderForAdapterPosition(currentPosition);
            if (viewHolder == null) {

                return true;
            } else {
                Rect rect = new Rect();
                boolean visible = viewHolder.itemView.getGlobalVisibleRect(rect);
                if (!visible) {

                    return true;
                }
            }

        }
        // The key is consumed here only at a list end with end switching disabled. Otherwise
        // default focus search runs.
        if (layoutManager.handleKeyEvent(event, position, getAdapter().getItemCount())) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Adapter position of the first attached child that holds focus, or -1 if none does.
     */
    public int getCurrentFocusAdapterPosition() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.hasFocus()) {
                return getChildAdapterPosition(view);
            }
        }
        return -1;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Raises this list above its siblings. On API 21 and later, it also lifts elevation and Z
        // to 1000.
        bringToFront();
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(1000.0f);
            setZ(1000f);
        }
    }

    @Override
    public void scrollToPosition(int index) {
        // Replaces the base jump with an instant scroll that always focuses the item. Focus is
        // requested at once if the item is already laid out.
        TopFocusedLinearLayoutManager layoutManager = ((TopFocusedLinearLayoutManager) getLayoutManager());
        if (null == getAdapter()) {
            return;
        }
        layoutManager.scrollToPositionSmooth(index, getAdapter().getItemCount(), true, new TopFocusListener(this, index));
        ViewHolder vh = findViewHolderForAdapterPosition(index);
        if (vh != null && vh.itemView != null) {
            vh.itemView.requestFocus();
        }
    }

    public void scrollToPosition(int index, boolean focus) {
        TopFocusedLinearLayoutManager layoutManager = ((TopFocusedLinearLayoutManager) getLayoutManager());
        if (null == getAdapter()) {
            return;
        }
        // Animated, unlike the one-argument form. Focus is requested now only when asked for and
        // only if the item is laid out.
        layoutManager.scrollToPositionSmooth(index, getAdapter().getItemCount(), false, new TopFocusFlagListener(this, focus, index));
        if (focus) {
            ViewHolder vh = findViewHolderForAdapterPosition(index);
            if (vh != null && vh.itemView != null) {
                vh.itemView.requestFocus();
            }
        }
    }

    public void setEndSwitchFocusAble(boolean endSwitchFocusAble) {
        // Only forwards the flag to the layout manager, which must already be set.
        TopFocusedLinearLayoutManager layoutManager = ((TopFocusedLinearLayoutManager) getLayoutManager());
        layoutManager.setEndSwitchFocusAble(endSwitchFocusAble);
    }

    @Override
    public void setOnKeyListener(OnKeyListener mOnKeyListener) {
        super.setOnKeyListener(mOnKeyListener);
        this.mOnKeyListener = mOnKeyListener;
    }
}
