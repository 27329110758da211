/*
 * Puts a GridView, inflated from a layout, inside a horizontal scroll view with faded edges, and
 * scrolls so the selected grid item stays in view. Each constructor runs initView, which inflates
 * the layout and attaches an item-selected listener to the grid. onAttachedToWindow records this
 * view's own left margin when the parent params are LinearLayout or RelativeLayout ones. The
 * listener compares the selected item's window x position with that margin and this view's width,
 * then smooth-scrolls by one item width plus the grid spacing, or further when the item is far
 * outside. When the scroll view gains focus, it passes focus to the grid.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvilin.livevideo.R;

public class ScrollGridView extends HorizontalScrollView {
    private GridView gridView;
    /**
     * Width of the most recently selected item, refreshed on every selection and used as the
     * scroll step.
     */
    private int scrollPadding;
    private int itemGap;
    private final int fadingEdgeLength = 20;
    /**
     * Stays 0 when the parent params are neither LinearLayout nor RelativeLayout params.
     */
    private int leftMargin = 0;

    /** 
     * constructor. 
     */
    public ScrollGridView(Context context) {
        super(context);
        initView(context);
    }
    /** 
     * constructor. 
     */
    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    /** 
     * constructor. 
     */
    public ScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    /** 
     * calculate margin left in parent layout. 
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getLayoutParams() instanceof LinearLayout.LayoutParams){
            leftMargin = ((LinearLayout.LayoutParams)getLayoutParams()).leftMargin ;
        }else if (getLayoutParams() instanceof RelativeLayout.LayoutParams){
            leftMargin = ((RelativeLayout.LayoutParams)getLayoutParams()).leftMargin ;
        }
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus){
            // gridView is assigned in initView during construction, so it is set by the time focus
            // can arrive.
            gridView.requestFocus();
        }
    }
    /** 
     * set style and add view . 
     */
    private void initView(Context context) {
        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength(fadingEdgeLength);
        View scrollView = View.inflate(context, R.layout.scroll_gridview, null);
        addView(scrollView);
        gridView = ((GridView)scrollView.findViewById(R.id.source_gridview));
        gridView.setOnItemSelectedListener(itemSelectedListener);
    }
    
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener(){

        /** 
         * scroll when selected item is not in proper position . 
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            int scrollX = 0;
            if (view != null){
                scrollPadding = view.getWidth();
                itemGap = gridView.getHorizontalSpacing();
                int[] location = new int[2];
                view.getLocationInWindow(location);
                // selected item lies outside the visible area
                if (location[0] > getWidth() + scrollPadding || location[0] < leftMargin -scrollPadding){
                    scrollX = location[0] - getWidth() - itemGap + scrollPadding;
                }else if (location[0] + scrollPadding >= getWidth() + leftMargin){
                    scrollX = scrollPadding + itemGap;
                }else if ( location[0] <= leftMargin){
                    scrollX = -scrollPadding - itemGap;
                }
                if (scrollX != 0){
                    smoothScrollBy(scrollX, getScrollY());
                }
            }
        }

        /**
         * This method will be invoked when the selection disappears from this view.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };
}
