/*
 * Holds a SelectedMoveLayout in a horizontal scroll view and scrolls one item width when the
 * selected item reaches an edge on DPAD left or right. The constructor inflates the inner layout.
 * Provider, selection and listener calls are passed straight to that layout. Optional arrow images
 * given to setArrows are shown or hidden after each scroll, depending on whether content lies to
 * the left or right of the visible part. leftMargin and contentWidth are only filled in
 * onWindowFocusChanged, which needs RelativeLayout params on this view.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.launcher.util.image.ImageLoader;
import com.alvilin.livevideo.R;
import com.alvilin.remote.types.Provider;

import java.util.List;

public class SelectedMoveScrollView extends HorizontalScrollView {
    private int leftMargin = 0;
    private int contentWidth;
    /**
     * Item width from a dimension resource, used both as the scroll step and to test whether an
     * item fits.
     */
    private int itemWidth;
    private LayoutInflater layoutInflater;
    private SelectedMoveLayout selectedMoveLayout;
    private ImageView leftArrow, rightArrow;

    public SelectedMoveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemWidth  = (int) getResources().getDimension(R.dimen.video_source_item_width);
        // Inflated with no parent. The root of that layout must be a SelectedMoveLayout or the
        // cast throws.
        selectedMoveLayout = (SelectedMoveLayout) layoutInflater.inflate(R.layout.layout_video_source, null);
        addView(selectedMoveLayout);
    }

    /**
     * constructor.
     */
    public SelectedMoveScrollView(Context context) {
        this(context, null);
    }
    /**
     * constructor.
     */
    public SelectedMoveScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        updateArrows();
        // Arrows are updated from the new scroll position before the superclass handles the
        // change.
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        View view = getChildAt(0);
        // Throws ClassCastException unless this view sits in a RelativeLayout.
        leftMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
        if (view != null) {
            contentWidth = view.getWidth();
        }
        view = selectedMoveLayout.getSelectedView();
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Example: leftMargin 100, width 800, itemWidth 200, item at x 750; 950 >= 900, so the
            // view scrolls to x 650 and the item lines up with the left edge.
            if (location[0] + itemWidth >= leftMargin + getWidth()) {
                smoothScrollTo(location[0] - leftMargin, 0);
            }
        }
        // Refreshed here because contentWidth is only known from this point on.
        updateArrows();
    }

    /**
     * scroll by one item when the selection reaches an edge; the event itself is not consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every path passes the event on to super.dispatchKeyEvent.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View view = selectedMoveLayout.getSelectedView();
            int[] location = new int[2];
            // Location is taken before the superclass passes the key on, so it belongs to the item
            // selected before the move.
            if (view != null) {
                view.getLocationInWindow(location);
            } else {
                return super.dispatchKeyEvent(event);
            }
            int scrollBy = 0;
            // getScrollX() > 0 stops any left scroll when the view is already at its start.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                    && getScrollX() > 0
                    && location[0] <= leftMargin + itemWidth) {
                scrollBy = -itemWidth;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                    && location[0] >= getWidth()) {
                scrollBy = itemWidth;
            }

            if (scrollBy != 0) {
                smoothScrollBy(scrollBy, 0);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void updateArrows() {
        if (leftArrow != null && rightArrow != null) {
            if (getScrollX() > 0){
                leftArrow.setVisibility(View.VISIBLE);
            }else{
                leftArrow.setVisibility(View.GONE);
            }
            // contentWidth is 0 until window focus arrives, so the right arrow stays hidden until
            // then.
            if (getScrollX() + this.getMeasuredWidth() < contentWidth){
                rightArrow.setVisibility(View.VISIBLE);
            }else{
                rightArrow.setVisibility(View.GONE);
            }
        }
    }

    public final void setArrows(ImageView left, ImageView right) {
        this.leftArrow = left;
        this.rightArrow = right;
    }

    public final void setProviders(List<Provider> providers, ImageLoader imageLoader) {
        selectedMoveLayout.setProviders(providers, imageLoader);
    }

    public final void selectItem(int index) {
        // Forced, so the listener gets no onSelectionChanged for this move.
        selectedMoveLayout.selectItem(index, true);
    }

    public final void setSelectionListener(SelectionListener listener) {
        selectedMoveLayout.setSelectionListener(listener);
    }

    /**
     * onSelectionChanged fires on user moves only; onItemChosen fires on a click or on
     * ENTER/DPAD_CENTER.
     */
    public static interface SelectionListener {
        void onSelectionChanged();
        void onItemChosen(int position);
    }
}
