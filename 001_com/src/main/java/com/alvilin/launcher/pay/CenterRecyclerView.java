/*
 * List view that pairs with CenterLinearLayoutManager, casting its layout manager to that type.
 * Key events go to the manager with the focused adapter position and item count, then to the
 * default handling. A FocusDrawingOrderCallback draws the focused child on top. scrollToPosition
 * becomes a centred scroll that focuses the target item.
 */
package com.alvilin.launcher.pay;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class CenterRecyclerView extends RecyclerView {
    public CenterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns the adapter position of the child that holds focus itself or in a descendant, or -1
     * when none does.
     */
    private int getCurrentFocusAdapterPosition() {
        int count = this.getChildCount();
        for (int i = 0; i < count; ++i) {
            View childView = getChildAt(i);
            if (childView.hasFocus()) {
                return getChildAdapterPosition(childView);
            }
        }

        return -1;
    }

    /**
     * Same search as above, but returns the child index among laid-out views, which is what the
     * drawing-order callback needs.
     */
    final int getCurrentFocusViewPosition() {
        int count = this.getChildCount();

        for (int i = 0; i < count; ++i) {
            View childView = this.getChildAt(i);
            if (childView.hasFocus()) {
                return i;
            }
        }

        return -1;
    }

    private void init() {
        // Touch mode is checked once, at construction, so the callback is installed only if the
        // view starts out of touch mode.
        if (!this.isInTouchMode()) {
            this.setChildDrawingOrderCallback(new FocusDrawingOrderCallback(this));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        CenterLinearLayoutManager layoutManager = (CenterLinearLayoutManager) getLayoutManager();
        if (getAdapter() == null) {
            return false;
        }
        // handleKeyEvent returns false on every path, so super.dispatchKeyEvent always runs and
        // the manager only adds the scroll.
        return layoutManager.handleKeyEvent(ev, getCurrentFocusAdapterPosition(), getAdapter().getItemCount()) || super.dispatchKeyEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Raises the whole list above its siblings, with a large elevation and Z on API 21 and
        // above.
        this.bringToFront();
        if (Build.VERSION.SDK_INT >= 21) {
            this.setElevation(1000.0F);
            this.setZ(1000.0F);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        CenterLinearLayoutManager layoutManager = (CenterLinearLayoutManager) this.getLayoutManager();
        if (this.getAdapter() == null) {
            return;
        }
        // Focus is requested twice: at once if the target is already laid out, and again by the
        // scroller's onStop once the scroll ends.
        layoutManager.smoothScrollTo(position, getAdapter().getItemCount(),true, new ScrollFocusListener(this, position));
        ViewHolder viewHolder = this.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.requestFocus();
        }
    }

    public CenterRecyclerView(@NonNull Context context) {
        super(context, null, 0);
        init();
    }

    public CenterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }
}
