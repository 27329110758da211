package com.alvilin.livevideo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list of rows stacked from top to bottom (each row may hold its own horizontal list). The
 * owner moves the selection (requestSelect, which gives the row the focus) and scrolls the list
 * (smoothScrollTo); the scroll listener is told when the list starts and stops moving.
 */
public class VerticalListView extends AdapterView<ListAdapter> {

    /** Told when the list starts moving and when it comes to rest. */
    public interface OnScrollListener {
        enum ScrollState { SCROLL_STATE_IDLE, SCROLL_STATE_SCROLLING }

        void saveScrollPositions(VerticalListView listView, ScrollState scrollState);
    }

    private ListAdapter mAdapter;
    private int mSelected = INVALID_POSITION;
    private boolean mDataChanged;
    private OnScrollListener mScrollListener;
    private final Scroller mScroller;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(0, mScroller.getCurrY());
                post(this);
            } else {
                notifyScroll(OnScrollListener.ScrollState.SCROLL_STATE_IDLE);
            }
        }
    };

    public VerticalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        setWillNotDraw(false);
    }

    public void setOnScrollStateChangedListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mSelected >= 0 ? getChildAt(mSelected) : null;
    }

    @Override
    public void setSelection(int position) {
        requestSelect(position);
    }

    /** Selects the row: it takes the focus and the item-selected listener is told. */
    public void requestSelect(int position) {
        mSelected = position;
        View row = getSelectedView();
        if (row == null) {
            return;
        }
        row.requestFocus();
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            listener.onItemSelected(this, row, position, mAdapter.getItemId(position));
        }
    }

    /** Up and down move the selection through requestSelect, not through the focus. */
    @Override
    public View focusSearch(View focused, int direction) {
        if (direction == FOCUS_UP || direction == FOCUS_DOWN) {
            return focused;
        }
        return super.focusSearch(focused, direction);
    }

    /** The adapter position of the first row on screen. */
    public int getTopIndex() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getBottom() > getScrollY()) {
                return i;
            }
        }
        return 0;
    }

    /** Scrolls to this offset from the top (kept inside the rows) over the duration in ms. */
    public void smoothScrollTo(int y, int duration) {
        int max = getChildCount() == 0 ? 0
                : Math.max(0, getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom() - getHeight());
        y = Math.max(0, Math.min(y, max));
        mScroller.forceFinished(true);
        removeCallbacks(mScrollStep);
        notifyScroll(OnScrollListener.ScrollState.SCROLL_STATE_SCROLLING);
        mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), Math.max(duration, 0));
        mScrollStep.run();
    }

    private void notifyScroll(OnScrollListener.ScrollState state) {
        if (mScrollListener != null) {
            mScrollListener.saveScrollPositions(this, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDataChanged) {
            // every row is built once per data set; rows keep their state while scrolling
            mDataChanged = false;
            removeAllViewsInLayout();
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            int childWidth = MeasureSpec.makeMeasureSpec(right - left - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                View row = mAdapter.getView(i, null, this);
                LayoutParams params = row.getLayoutParams();
                addViewInLayout(row, -1, params != null ? params
                        : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
                row.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            if (mSelected >= 0 && mSelected < count) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestSelect(mSelected);
                    }
                });
            }
        }
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            row.layout(getPaddingLeft(), y, getPaddingLeft() + row.getMeasuredWidth(), y + row.getMeasuredHeight());
            y += row.getMeasuredHeight();
        }
    }
}
