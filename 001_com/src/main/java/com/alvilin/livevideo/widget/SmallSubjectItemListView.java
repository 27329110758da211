/*
 * Horizontal list whose focus highlight wraps only the program image of the selected item, in
 * coordinates relative to this list. It overrides two HListView hooks, one supplying the highlight
 * rectangle and one the left margin.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.livevideo.R;

public class SmallSubjectItemListView extends HListView {

    public SmallSubjectItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 返回选中条目的焦点位置
     */
    @Override
    protected final Rect getHighlightRect() {
        // Returns null when nothing is selected or the item has no program_image child. Item left
        // 300, image left 10, top 5, size 100x80 and padding 4 give (310, 5, 410, 89).
        Rect rect = null;
        View selectedView = getSelectedView();
        if (selectedView != null) {
            View imageView = selectedView.findViewById(R.id.program_image);
            if (imageView != null) {
                int left = selectedView.getLeft() + imageView.getLeft();
                int top = imageView.getTop();
                int right = left + imageView.getWidth();
                int bottom = top + imageView.getHeight() + selectedView.getPaddingTop();
                rect = new Rect(left, top, right, bottom);
            }
        }
        return rect;
    }

    @Override
    protected final int getLeftMargin() {
        // This list must sit in a RelativeLayout; any other parent's params make the cast throw.
        return ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
    }
}
