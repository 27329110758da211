/*
 * RecyclerView for D-pad navigation that keeps the focused item centred. It works with
 * CenterLinearLayoutManager, which must be its layout manager because the key and scroll paths
 * cast to it. dispatchKeyEvent finds the focused adapter position and blocks up or down moves
 * whose neighbour is not laid out or not visible on screen. It then lets the layout manager start
 * a centring scroll before default focus handling runs. scrollToPosition jumps with no animation
 * and refocuses the target when the scroll stops.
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

public class CenterRecyclerView extends RecyclerView {

    /**
     * Wall-clock time of the latest key event. It is set at the start of every dispatch, even for
     * keys that are then ignored.
     */
    private long mLastKeyEventTime = 0;

    /**
     * Local copy of the end flag, used for the end checks in dispatchKeyEvent.
     * setEndSwitchFocusAble also pushes it to the layout manager.
     */
    private boolean mEndSwitchFocusAble = true;

    public CenterRecyclerView(@NonNull Context context) {
        super(context, null, 0);
        init();
    }

    public CenterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public CenterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Adapter position of the first attached child that holds focus, itself or in a descendant, or
     * -1 if none does.
     */
    private int getCurrentFocusAdapterPosition() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.hasFocus()) {
                return getChildAdapterPosition(view);
            }
        }
        return -1;
    }

    /**
     * Index among attached children, not adapter position. After scrolling, adapter item 12 may be
     * child 3.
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
        // mode. This check is not repeated later.
        if (isInTouchMode()) {
            return;
        }
        setChildDrawingOrderCallback(new ChildOrderCallback(this));
    }

    /**
     * Acts only when focus is true and the item is currently laid out. Off-screen items are left
     * unfocused.
     */
    final void requestItemViewFocus(int index, boolean focus) {
        if (focus) {
            ViewHolder vh = findViewHolderForAdapterPosition(index);
            if (vh != null && vh.itemView != null) {
                vh.itemView.requestFocus();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        mLastKeyEventTime = System.currentTimeMillis();
        CenterLinearLayoutManager layoutManager = ((CenterLinearLayoutManager) getLayoutManager());
        Adapter adapter = getAdapter();
        if (null == adapter) {
            return false;
        }
        int count = getAdapter().getItemCount();
        int position = getCurrentFocusAdapterPosition();
        // Only the key code is checked, so both press and release of a blocked key are consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

            // Example: count 10, focus on 9. With the flag true, the key goes to default dispatch
            // and focus may leave the list. With it false, position 10 has no holder and the key
            // is consumed.
            if (position + 1 >= count && mEndSwitchFocusAble) {
                return super.dispatchKeyEvent(event);
            } else {
                int nexPosition = position + 1;
                ViewHolder viewHolder = findViewHolderForAdapterPosition(nexPosition);
                if (viewHolder == null) {

                    return true;
                } else {
                    Rect rect = new Rect();
                    boolean visible = viewHolder.itemView.getGlobalVisibleRect(rect);
                    // A laid-out neighbour that is fully clipped is also blocked, so focus never
                    // jumps to an item that cannot be seen.
                    if (!visible) {

                        return true;
                    }
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

            // With the flag true, focus on item 0 or 1 gives 0 or -1 here, so the key goes
            // straight to default dispatch.
            if (position - 1 <= 0 && mEndSwitchFocusAble) {
                return super.dispatchKeyEvent(event);
            } else {

                int prevPosition = position - 1;
                ViewHolder viewHolder = findViewHolderForAdapterPosition(prevPosition);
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
        }
        if (layoutManager.handleKeyEvent(event, position, getAdapter().getItemCount())) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public long getLastKeyEventTime() {
        return mLastKeyEventTime;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Raises this list above its siblings. On API 21 and later, elevation and Z of 1000 also
        // lift it in drawing order.
        bringToFront();
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(1000.0f);
            setZ(1000f);
        }
    }

    @Override
    public void scrollToPosition(int index) {
        // Replaces the base jump: scrolls instantly to centre the item and focuses it.
        scrollToPosition(index, true);
    }

    public void scrollToPosition(int index, boolean focus) {
        CenterLinearLayoutManager layoutManager = ((CenterLinearLayoutManager) getLayoutManager());
        if (null == getAdapter()) {
            return;
        }
        layoutManager.scrollToPositionSmooth(index, getAdapter().getItemCount(), true, new CenterFocusListener(this, index, focus));
        // Focuses at once if the item is already laid out. Otherwise the listener does it when the
        // scroll stops.
        requestItemViewFocus(index, focus);
    }

    public void setEndSwitchFocusAble(boolean endSwitchFocusAble) {
        mEndSwitchFocusAble = endSwitchFocusAble;

        // Requires a CenterLinearLayoutManager to be set already, because the cast result is used
        // directly.
        CenterLinearLayoutManager layoutManager = ((CenterLinearLayoutManager) getLayoutManager());
        layoutManager.setEndSwitchFocusAble(mEndSwitchFocusAble);
    }
}
