package com.alvilin.livevideo.widget.tvrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView for the remote control: it remembers the selected (last focused) position, and
 * setSelection scrolls a position into view and focuses it once laid out (FocusScrollListener).
 */
public class TVRecyclerView extends RecyclerView {

    boolean mIsSetItemSelected = false;
    boolean mIsAutoProcessFocus = true;
    boolean mIsNeedMoved = false;
    protected int mSelectedPosition = 0;
    View mNextFocused;

    public TVRecyclerView(Context context) {
        this(context, null);
    }

    public TVRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new FocusScrollListener(this));
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            mSelectedPosition = position;
        }
    }

    public void setNumColumns(int numColumns) {
        if (getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) getLayoutManager()).setSpanCount(numColumns);
        }
    }

    /**
     * Focuses the item at position now if it is laid out; otherwise scrolls to it and lets
     * FocusScrollListener focus it after the scroll. Positions outside the adapter are ignored.
     */
    public void setSelection(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        mSelectedPosition = position;
        View child = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(position);
        if (child != null) {
            handleNextFocus(child);
        } else {
            mIsSetItemSelected = true;
            scrollToPosition(position);
        }
    }

    /** Focuses the selected item, or the first one when the selection is past the end. */
    public void requestDefaultFocus() {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        setSelection(mSelectedPosition < count ? mSelectedPosition : 0);
    }

    void handleNextFocus(View next) {
        mIsNeedMoved = false;
        next.requestFocus();
    }

    /** Forgets the selection, as for a new data set. */
    public void resetData() {
        mSelectedPosition = 0;
        mIsSetItemSelected = false;
        mNextFocused = null;
    }

    public int getFirstVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : NO_POSITION;
    }

    public int getLastVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(getChildCount() - 1)) : NO_POSITION;
    }

    public int getFirstCompletePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        return getFirstVisiblePosition();
    }
}
