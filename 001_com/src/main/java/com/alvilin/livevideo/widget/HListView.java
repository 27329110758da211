package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.alvilin.common.widget.HorizontalListView;
import com.alvilin.livevideo.R;

/**
 * A horizontal list that is one row of a vertical list: it knows its row (setItemTag), keeps the
 * focus from leaving above the first row or below the last, frames the selected item while it has
 * the focus and tells where that item lies (getSelectPointX).
 */
public class HListView extends HorizontalListView {
    private boolean mLastRow;
    private boolean mFirstRow;
    private final Paint mHighlightPaint = new Paint();

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStrokeWidth(4);
        mHighlightPaint.setColor(getResources().getColor(R.color.hlist_highlight_color));
    }

    /** Which row of the vertical list this list is, and whether it is its last or first row. */
    public void setItemTag(int row, boolean lastRow, boolean firstRow) {
        mLastRow = lastRow;
        mFirstRow = firstRow;
    }

    public void setCurrentX(int x) {
        scrollToNoDuration(x);
    }

    /** The centre of the selected item from the left of the parent, or -1 with none on screen. */
    public int getSelectPointX() {
        Rect rect = getHighlightRect();
        return rect == null ? -1 : getLeftMargin() + rect.centerX();
    }

    /** The frame of the selected item in this list's coordinates; null with none on screen. */
    protected Rect getHighlightRect() {
        View selected = getSelectedView();
        return selected == null ? null
                : new Rect(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
    }

    /** How far this list stands from the left of its parent. */
    protected int getLeftMargin() {
        return getLeft();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        if ((key == KeyEvent.KEYCODE_DPAD_UP && mFirstRow) || (key == KeyEvent.KEYCODE_DPAD_DOWN && mLastRow)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect rect = hasFocus() ? getHighlightRect() : null;
        if (rect != null) {
            canvas.drawRect(rect, mHighlightPaint);
        }
    }
}
