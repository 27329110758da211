/*
 * Grid of ScrollContentItemView cells whose spacing and column width come from scaled dimension
 * resources, set in every constructor. The drawing order is changed so the selected child is
 * painted last and its zoomed image overlaps its neighbours. Callers use isNeedLoadData to decide
 * when to fetch more items, and recycleBitmaps to free the bitmaps of the attached cells. Enter
 * and D-pad centre keys set the selected cell's pressed state before normal key handling runs.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.alvilin.common.widget.BaseGridView;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;

public class ScrollContentView extends BaseGridView {

    public ScrollContentView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initSpacing();
    }

    public ScrollContentView(Context context, AttributeSet set) {
        super(context, set);
        initSpacing();
    }
    
    public ScrollContentView(Context context) {
        super(context);
        initSpacing();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContext();
        // Without this, getChildDrawingOrder below is never consulted and the selected cell is
        // drawn in plain index order.
        setChildrenDrawingOrderEnabled(true);
    }
    
    private void initSpacing() {
        // Both spacings use the same resource but are scaled per axis, so they differ when the
        // width and height scale factors differ.
        setVerticalSpacing(ViewScaler.scaleHeight(getContext().getResources()
                .getDimensionPixelSize(R.dimen.subject_list_spacing)));
        setHorizontalSpacing(ViewScaler.scaleWidth(getContext().getResources()
                .getDimensionPixelSize(R.dimen.subject_list_spacing)));
        setColumnWidth(ViewScaler.scaleWidth(getContext().getResources()
                .getDimensionPixelSize(R.dimen.subject_list_column_width)));
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Swaps the selected child with the last drawing slot: with 5 children and selection at
        // index 1, slot 4 draws child 1 and slot 1 draws child 4. With no selection, indexOfChild
        // gives -1 and the order is unchanged.
        int index = indexOfChild(getSelectedView());
        if (index >= 0 && index < childCount) {
            if (drawingPosition == childCount - 1) {
                drawingPosition = index;
            } else if (drawingPosition == index) {
                drawingPosition = childCount - 1;
            }
        }
        return drawingPosition;
    }
    
    // true when the selection is within 100 items of the end of the adapter
    public final boolean isSdkSupported() {
        // With 150 items, selection 60 gives 150 < 160, true; selection 40 gives 150 < 140, false.
        // With no adapter it returns false.
        ListAdapter adapter = getAdapter();
        boolean largerFive = false; 
        if (adapter != null) {
            int selectedPosition = getSelectedItemPosition();
            largerFive = adapter.getCount() < 100 + selectedPosition;
        }        
        return largerFive;
    }
    
    /** True when the adapter holds fewer than maxCount items and the selection nears its end. */
    public final boolean isNeedLoadData(int maxCount) {
        // With maxCount 500, 150 items and selection 60 give true; once the adapter holds 500
        // items the result stays false.
        ListAdapter adapter = getAdapter();
        return adapter != null && adapter.getCount() < maxCount && isSdkSupported();
    }

    public final void recycleBitmaps() {
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            // Every child must be a ScrollContentItemView or the cast throws; indices past the
            // last attached child give null from getChildAt and are skipped.
            int count = adapter.getCount();
            ScrollContentItemView view;
            for (int i = 0; i < count; i++) {
                view = (ScrollContentItemView) getChildAt(i);
                if (view != null && view.getImageDrawable() 
                        instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) view
                            .getImageDrawable();
                    if (bitmapDrawable != null) {
                        // The ImageView keeps a reference to the recycled bitmap, so this should
                        // run only when these cells will not be drawn again.
                        bitmapDrawable.getBitmap().recycle();
                    }
                }
            }
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Both key actions still reach super.dispatchKeyEvent, so the grid's own handling runs
        // after the pressed state is set.
        if (keyCode == KeyEvent.KEYCODE_ENTER 
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            View v = getSelectedView();
            if (v != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    v.setPressed(true);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    v.setPressed(false);
                }
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
