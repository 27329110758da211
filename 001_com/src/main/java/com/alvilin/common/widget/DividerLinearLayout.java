/*
 * Draws a divider drawable along each visible child's margin edge in a linear layout, with
 * optional dividers before the first and after the last child. The drawable, thickness and
 * start/end switches are read once from XML attributes in initView. onDraw picks the
 * horizontal-line or vertical-line pass by orientation. Each pass walks the children and hands a
 * coordinate to a helper that sizes the drawable across the padded content area and draws it.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class DividerLinearLayout extends ScaleLayoutParamsLinearLayout {
    
    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private static final int DIVIDER_DEFAULT_SIZE = 1;
    private int mDividerWidth, mDividerHeight;
    private Drawable mDivider;
    protected boolean mDrawDividerStart, mDrawDividerEnd;
        
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDivider != null) {
            if (getOrientation() == VERTICAL) {
                drawDividersVertical(canvas);
            } else {
                drawDividersHorizontal(canvas);
            }
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DividerLinearLayout);
        this.mDivider = a.getDrawable(0);
        mDividerHeight = a.getInt(1, DIVIDER_DEFAULT_SIZE);
        // Read as raw integers, so the values are pixels, not dimensions. Height is used for the
        // horizontal lines of a vertical layout, width for the vertical lines of a horizontal one.
        mDividerWidth = a.getInt(2, DIVIDER_DEFAULT_SIZE);
        mDrawDividerStart = a.getBoolean(3, true);
        mDrawDividerEnd = a.getBoolean(4, true);
        // ViewGroups skip onDraw by default, so without this no divider appears. onDraw runs
        // before the children draw, so dividers sit beneath them.
        setWillNotDraw(false);
        a.recycle();
    }

    private void drawDividersVertical(Canvas canvas) {
        final int count = getChildCount();
        LinearLayout.LayoutParams layoutParams = null;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                final int top = child.getTop() - layoutParams.topMargin;
                // Only index 0 is skipped, so if the first child is hidden, the first visible
                // child still gets a leading divider.
                if (i == 0 && !mDrawDividerStart) {
                    continue;
                }
                drawHorizontalDivider(canvas, top);
            }
            // layoutParams stays null until a visible child is seen, so with none visible no end
            // divider is drawn. The end line uses the last child's bottom with the margin of the
            // latest visible child.
            if (count - 1 == i && mDrawDividerEnd && layoutParams != null) {
                // Puts the line inside the margin box. A bottom of 100, a margin of 4 and a
                // thickness of 1 give a line from 103 to 104.
                final int bottom = child.getBottom() + layoutParams.bottomMargin - mDividerHeight;
                drawHorizontalDivider(canvas, bottom);
            }
        }
    }
    
    private void drawDividersHorizontal(Canvas canvas) {
        final int count = getChildCount();
        LinearLayout.LayoutParams layoutParams = null;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - layoutParams.leftMargin;
                if (i == 0 && !mDrawDividerStart) {
                    continue;
                }
                drawVerticalDivider(canvas, left);
            }
            if (count - 1 == i && mDrawDividerEnd && layoutParams != null) {
                // Same placement as the vertical pass, using right edges and mDividerWidth.
                final int right = child.getRight() + layoutParams.rightMargin - mDividerWidth;
                drawVerticalDivider(canvas, right);
            }
        }
    }
    
    private void drawHorizontalDivider(Canvas canvas, int top) {
        mDivider.setBounds(getPaddingLeft(), top, getWidth()
                - getPaddingRight(), top + mDividerHeight);
        mDivider.draw(canvas);
    }

    private void drawVerticalDivider(Canvas canvas, int left) {
        mDivider.setBounds(left, getPaddingTop(), left + mDividerWidth,
                getHeight() - getPaddingBottom());
        mDivider.draw(canvas);
    }
    
}
