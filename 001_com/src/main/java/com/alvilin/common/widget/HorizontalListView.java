package com.alvilin.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its items out in one row and scrolls sideways. The remote control moves the
 * selection (left/right) and the list scrolls so the selected item stays in view; touch drags and
 * flings it. Children scrolled out are kept for reuse as convert views.
 */
public class HorizontalListView extends AdapterView<ListAdapter> implements View.OnFocusChangeListener {

    /** Told when the list starts or stops moving. */
    public interface OnScrollStateChangedListener {
        /** Values passed to onScrollStateChanged. */
        interface ScrollState {
            int IDLE = 0;
            int TOUCH_SCROLL = 1;
            int FLING = 2;
        }

        void onScrollStateChanged(int scrollState);
    }

    /** Told which items are on screen when that changes, and when a scroll has come to rest. */
    public interface OnScrollListener {
        void onScroll(int firstVisiblePosition, int visibleCount, int itemCount);

        void onScrollStopped();
    }

    private static final int SCROLL_DURATION = 200;

    protected ListAdapter mAdapter;
    /** Adapter positions of the first and last child on screen. */
    protected int mLeftViewAdapterIndex;
    protected int mRightViewAdapterIndex = -1;
    protected int mCurrentlySelectedAdapterIndex = -1;
    protected int mLastSelectedAdapterIndex = -1;
    /** Whether the selection is shown, i.e. the list has focus. */
    protected boolean isCurrSelected;
    protected View.OnFocusChangeListener mOnFocusChangeListener;

    private int mDividerWidth;
    /** Scroll position in pixels: where the list is and where the next layout puts it. */
    private int mCurrentX;
    private int mNextX;
    private int mMaxX = Integer.MAX_VALUE;
    /** Left edge of the first child relative to the list's padding. */
    private int mDisplayOffset;
    private final LinkedList<View> mRecycled = new LinkedList<View>();
    private final Scroller mScroller;
    final GestureDetector mGestureDetector;
    private OnScrollStateChangedListener mScrollStateListener;
    private int mScrollState = OnScrollStateChangedListener.ScrollState.IDLE;
    private OnScrollListener mScrollListener;
    /** Whether a scroll was under way at the last layout. */
    private boolean mScrolling;
    /** The first visible position, visible count and item count last reported to mScrollListener. */
    private String mReportedRange;
    private boolean mDataChanged;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        setFocusable(true);
        super.setOnFocusChangeListener(this);
        setWillNotDraw(false);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        isCurrSelected = hasFocus;
        setChildSelected(hasFocus ? mCurrentlySelectedAdapterIndex : INVALID_POSITION);
        invalidate();
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    public void setDividerWidth(int width) {
        mDividerWidth = width;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mScrollStateListener = listener;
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
        reset();
        mCurrentlySelectedAdapterIndex = -1;
        mLastSelectedAdapterIndex = -1;
        requestLayout();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return getChildForAdapterIndex(mCurrentlySelectedAdapterIndex);
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentlySelectedAdapterIndex;
    }

    @Override
    public int getFirstVisiblePosition() {
        return mLeftViewAdapterIndex;
    }

    @Override
    public int getLastVisiblePosition() {
        return mRightViewAdapterIndex;
    }

    public View getLastVisibleChild() {
        return getChildAt(getChildCount() - 1);
    }

    public boolean isAdapterIndexContained(int index) {
        return getChildCount() > 0 && index >= mLeftViewAdapterIndex && index <= mRightViewAdapterIndex;
    }

    /**
     * Selects the item, scrolls it into view and tells the item-selected listener.
     */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mLastSelectedAdapterIndex = mCurrentlySelectedAdapterIndex;
        mCurrentlySelectedAdapterIndex = position;
        if (isCurrSelected || hasFocus()) {
            setChildSelected(position);
        }
        scrollIntoView(position);
        View view = getChildForAdapterIndex(position);
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            listener.onItemSelected(this, view, position, mAdapter.getItemId(position));
        }
    }

    /**
     * Marks the child of this adapter position selected and every other child not selected;
     * INVALID_POSITION clears them all.
     */
    protected void setChildSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(mLeftViewAdapterIndex + i == position);
        }
    }

    /** Shows or hides the selection, as the list taking or losing focus does. */
    public void setHasSelected(boolean selected) {
        onFocusChange(this, selected);
    }

    /** The scroll position in pixels. */
    public int getCurrentX() {
        return mCurrentX;
    }

    /** The selected item's index among the children on screen. */
    public int getSelectedChildIndex() {
        return mCurrentlySelectedAdapterIndex - mLeftViewAdapterIndex;
    }

    public void scrollByNoDuration(int dx) {
        mScroller.forceFinished(true);
        mNextX += dx;
        requestLayout();
    }

    public void scrollToNoDuration(int x) {
        mScroller.forceFinished(true);
        mNextX = x;
        requestLayout();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && mAdapter != null && mAdapter.getCount() > 0) {
            int current = mCurrentlySelectedAdapterIndex < 0 ? mLeftViewAdapterIndex : mCurrentlySelectedAdapterIndex;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (current > 0) {
                        setSelection(current - 1);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (current < mAdapter.getCount() - 1) {
                        setSelection(current + 1);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (mCurrentlySelectedAdapterIndex >= 0) {
                        performItemClick(getSelectedView(), mCurrentlySelectedAdapterIndex,
                                mAdapter.getItemId(mCurrentlySelectedAdapterIndex));
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && mScroller.isFinished()) {
            setScrollState(OnScrollStateChangedListener.ScrollState.IDLE);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Rebuild from the current scroll position with the new data, starting at the first visible item.
            int oldX = mCurrentX;
            int oldLeft = mLeftViewAdapterIndex;
            int oldOffset = mDisplayOffset;
            reset();
            if (mAdapter.getCount() > 0) {
                mLeftViewAdapterIndex = Math.min(oldLeft, mAdapter.getCount() - 1);
                mRightViewAdapterIndex = mLeftViewAdapterIndex - 1;
                mDisplayOffset = oldOffset;
                mCurrentX = oldX;
                mNextX = oldX;
            }
            mDataChanged = false;
        }
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        if (mNextX < 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        } else if (mNextX > mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }
        int dx = mCurrentX - mNextX;
        removeNonVisibleChildren(dx);
        fillList(dx);
        positionChildren(dx);
        mCurrentX = mNextX;
        if (mNextX > mMaxX) {
            // The data shrank past the scroll position; lay out again to pull the list back in.
            post(new LayoutRequester(this));
        }
        if (isCurrSelected) {
            setChildSelected(mCurrentlySelectedAdapterIndex);
        }
        String range = mLeftViewAdapterIndex + " " + getChildCount() + " " + mAdapter.getCount();
        if (mScrollListener != null && getChildCount() > 0 && !range.equals(mReportedRange)) {
            mReportedRange = range;
            mScrollListener.onScroll(mLeftViewAdapterIndex, getChildCount(), mAdapter.getCount());
        }
        if (!mScroller.isFinished()) {
            mScrolling = true;
            post(new LayoutRequester(this));
        } else {
            if (mScrollState == OnScrollStateChangedListener.ScrollState.FLING) {
                setScrollState(OnScrollStateChangedListener.ScrollState.IDLE);
            }
            if (mScrolling && mScrollListener != null) {
                mScrollListener.onScrollStopped();
            }
            mScrolling = false;
        }
    }

    private void reset() {
        removeAllViewsInLayout();
        mRecycled.clear();
        mLeftViewAdapterIndex = 0;
        mRightViewAdapterIndex = -1;
        mCurrentX = 0;
        mNextX = 0;
        mDisplayOffset = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
    }

    private View getChildForAdapterIndex(int index) {
        if (!isAdapterIndexContained(index)) {
            return null;
        }
        return getChildAt(index - mLeftViewAdapterIndex);
    }

    private void fillList(int dx) {
        int rightEdge = getChildCount() > 0 ? getLastVisibleChild().getRight() : getPaddingLeft() + mDisplayOffset;
        while (rightEdge + dx < getWidth() - getPaddingRight() && mRightViewAdapterIndex + 1 < mAdapter.getCount()) {
            mRightViewAdapterIndex++;
            View child = obtainChild(mRightViewAdapterIndex, -1);
            rightEdge += child.getMeasuredWidth() + mDividerWidth;
            if (mRightViewAdapterIndex == mAdapter.getCount() - 1) {
                // The last item fixes how far the list can scroll.
                mMaxX = Math.max(0, mCurrentX + rightEdge - mDividerWidth - (getWidth() - getPaddingRight()));
            }
        }
        int leftEdge = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
        while (leftEdge + dx > getPaddingLeft() && mLeftViewAdapterIndex > 0) {
            mLeftViewAdapterIndex--;
            View child = obtainChild(mLeftViewAdapterIndex, 0);
            leftEdge -= child.getMeasuredWidth() + mDividerWidth;
            mDisplayOffset -= child.getMeasuredWidth() + mDividerWidth;
        }
        if (mRightViewAdapterIndex < mLeftViewAdapterIndex) {
            mRightViewAdapterIndex = mLeftViewAdapterIndex - 1;
        }
    }

    private View obtainChild(int position, int viewPos) {
        View child = mAdapter.getView(position, mRecycled.poll(), this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int heightSpec = params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    private void removeNonVisibleChildren(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= getPaddingLeft() && getChildCount() > 1) {
            mDisplayOffset += child.getMeasuredWidth() + mDividerWidth;
            mRecycled.offer(child);
            removeViewInLayout(child);
            mLeftViewAdapterIndex++;
            child = getChildAt(0);
        }
        child = getLastVisibleChild();
        while (child != null && child.getLeft() + dx >= getWidth() - getPaddingRight() && getChildCount() > 1) {
            mRecycled.offer(child);
            removeViewInLayout(child);
            mRightViewAdapterIndex--;
            child = getLastVisibleChild();
        }
    }

    private void positionChildren(int dx) {
        if (getChildCount() == 0) {
            return;
        }
        mDisplayOffset += dx;
        int left = getPaddingLeft() + mDisplayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
            left += width + mDividerWidth;
        }
    }

    /**
     * Scrolls so the item at this position lies fully inside the list.
     */
    private void scrollIntoView(int position) {
        if (getChildCount() == 0) {
            return;
        }
        int dx = 0;
        View child = getChildForAdapterIndex(position);
        if (child != null) {
            Rect r = new Rect(child.getLeft(), 0, child.getRight(), 0);
            if (r.left < getPaddingLeft()) {
                dx = r.left - getPaddingLeft();
            } else if (r.right > getWidth() - getPaddingRight()) {
                dx = r.right - (getWidth() - getPaddingRight());
            }
        } else {
            // Off screen: step one item width at a time towards it.
            int pitch = getChildAt(0).getWidth() + mDividerWidth;
            dx = position < mLeftViewAdapterIndex
                    ? -(mLeftViewAdapterIndex - position) * pitch - (getPaddingLeft() - getChildAt(0).getLeft())
                    : (position - mRightViewAdapterIndex) * pitch;
        }
        if (dx != 0) {
            mScroller.startScroll(mNextX, 0, dx, 0, SCROLL_DURATION);
            requestLayout();
        } else {
            invalidate();
        }
    }

    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mScrollStateListener != null) {
                mScrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            setScrollState(OnScrollStateChangedListener.ScrollState.TOUCH_SCROLL);
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            setScrollState(OnScrollStateChangedListener.ScrollState.FLING);
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX == Integer.MAX_VALUE ? Integer.MAX_VALUE : mMaxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                    int position = mLeftViewAdapterIndex + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    }
}
