/*
 * Extends a grid for key-driven navigation by choosing which D-pad keys it handles itself, which
 * it passes to listeners and which go to the base grid. Left and right at a row edge can send
 * focus outside the grid through FocusFinder. Up and down are reported to LastSelectionListener,
 * and in some rows they are offered to ScrollStateListener, which may consume them. Drawing
 * changes the child order so the selected item is drawn last, and can paint a shadow under it.
 * getNumColumns falls back to reading GridView's field by reflection.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alvilin.common.widget.BaseGridView;
import com.alvilin.livevideo.R;

import java.lang.reflect.Field;

public class SlideGridView extends BaseGridView {
    /** 阴影 */
    private boolean mDrawShadow = false;
    private Drawable mShadowDrawable;
    /**
     * Padding of the shadow drawable, read once in init and used to grow the shadow past the
     * child's edges.
     */
    private Rect mShadowPadding = new Rect();
    private Rect mTempRect = new Rect();
    
    private ScrollStateListener mOnScrollStateListener = null;
    private LastSelectionListener mOnLastSelectionListener = null;
    private boolean mHideFocus = false ;

    /**
     * Reflected GridView column field, looked up on first use and cached.
     */
    private Field mNumColumnsField;

    public SlideGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SlideGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void drawShadow(Canvas canvas, View view) {
        Rect tmpRect = mTempRect;
        
        // our drawing coordinate system takes padding into account.
        view.getDrawingRect(tmpRect);
        // Moves the child's rectangle into this grid's coordinates, so the canvas translation
        // below lines the shadow up with the child.
        offsetDescendantRectToMyCoords(view, tmpRect);

        final Drawable dr = mShadowDrawable;
        final Rect pad = mShadowPadding;
        // Worked example: a child at (10,20) sized 100x50 with padding 4 on every side, and a
        // shadow with padding 6 on every side, gives x=10-6+4=8, y=20-6+4=18, w=100+12-8=104 and
        // h=50+12-8=54.
        int x = tmpRect.left - pad.left;
        int y = tmpRect.top - pad.top;
        // adjust the coordinates to remove view's padding
        x += view.getPaddingLeft();
        y += view.getPaddingTop();

        // view.getDrawingRect will remove the padding of view, and adjust shadow
        // size to fit extra padding of drawable.
        int w = tmpRect.width() + pad.left + pad.right
                - (view.getPaddingLeft() + view.getPaddingRight());
        int h = tmpRect.height() + pad.top + pad.bottom
                - (view.getPaddingTop() + view.getPaddingBottom());
        
        // Save and restore keep the translation from reaching the child drawn after the shadow.
        canvas.save();
        canvas.translate(x, y);
        dr.setBounds(0, 0, w, h);
        dr.draw(canvas);
        canvas.restore();
    }
    
    private int getReflectNumComlumns() {
        try {
            Field f = mNumColumnsField;
            if (f == null) {
                f = GridView.class.getDeclaredField("mNumColumns");
                f.setAccessible(true);
                mNumColumnsField = f;
            }
            // Returns -1 when the field cannot be found or read, so callers may receive -1 as the
            // column count.
            return f.getInt(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void init(Context context) {
        // Needed so the framework calls getChildDrawingOrder, which puts the selected child on
        // top.
        setChildrenDrawingOrderEnabled(true);
        // Lets the shadow, which reaches past the child by the drawable's padding, be drawn over
        // the grid's padding.
        setClipToPadding(false);
        setWillNotDraw(true);
        mShadowDrawable = context.getResources().getDrawable(R.drawable.shadow_ffffff);
        if (mShadowDrawable != null) {
            // Fills mShadowPadding from the drawable; it stays all zeros if the drawable is
            // missing.
            mShadowDrawable.getPadding(mShadowPadding);
        }
    }
    
    private boolean isFocusBottom(int keycode){
        if(keycode == KeyEvent.KEYCODE_DPAD_DOWN){
            final int count = getAdapter().getCount();
            final int column = getNumColumns();
            final int position = getSelectedItemPosition();
            //到达底部
            int row = count / column;
            if(count % column != 0){
                row++;
            }
            int currentRow = position / column;
            currentRow++;
            if(currentRow == row){
                return true;
            }
        }
        return false;
    }
    
    private boolean searchFocus(boolean right) {
        boolean result = false;
        View root = getRootView();
        if (root != null && root instanceof ViewGroup) {
            FocusFinder finder = FocusFinder.getInstance();
            // Searches from the window's root for the next focusable view beside the whole grid,
            // not beside the selected item.
            View view = finder.findNextFocus((ViewGroup) root, this,
                    right ? FOCUS_RIGHT : FOCUS_LEFT);
            if (view != null) {
                result = view.requestFocus();
            }
        }
        return result;
    }

    /*判断左右翻够时，是否超过本页面的大小，如果超过就换下一页*/
    private boolean selectItem(boolean right) {
        boolean result = false;
        int current = getSelectedItemPosition();
        int count = getCount();
        if (current >= 0 && current < count) {
            int columns = getNumColumns();
            // Column of the current item. LEFT in column 0 and RIGHT in the last column try to
            // send focus outside the grid.
            int left = current % columns;
            if (!right) {
                if (left == 0) {
                    result = searchFocus(false);
                }
            } else {
                if (left == columns - 1) {
                    result = searchFocus(true);
                } else if (current == count - 1 && count > columns) {
                    result = true;
                    setSelection(count - columns);
                }
            }
        }
        return result;
    }
    
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The shadow is drawn before the child, so it sits underneath it, and only while the grid
        // itself has focus.
        if (mDrawShadow && child == getSelectedView() && isFocused()) {
            drawShadow(canvas, child);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps the selected child with the last drawing slot so it is drawn on top. With 5
        // children and the selection at index 1, slot 1 draws child 4 and slot 4 draws child 1.
        int childIndex = indexOfChild(getSelectedView());
        if (childIndex >= 0 && childIndex < childCount) {
            if (i == childIndex) {
                return childCount - 1;
            } else if (i == childCount - 1) {
                return childIndex;
            }
        }
        return i;
    }
    
    @Override
    public int getNumColumns() {
        try {
            return super.getNumColumns();
        } catch (NoSuchMethodError e) {
            // call GridView's mNumColumns
            Log.w("ChoiceGridView", "NoSuchMethodError: getNumColumns() I");
            // Used when the platform method is missing; may return -1 as described in
            // getReflectNumComlumns.
            return getReflectNumComlumns();
        }
    }

    public void hideSelected(boolean isHide) {
        mHideFocus = isHide;
    }
    
    @Override
    public boolean isInTouchMode() {
        // hideSelected(true) makes the grid report touch mode; AbsListView uses that check to
        // decide whether the selection highlight is shown.
        return mHideFocus || super.isInTouchMode();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Position before the move; it is -1 with no selection, which counts as the first row in
        // the check below.
        int position = getSelectedItemPosition();
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && mOnLastSelectionListener != null) {
            // Listeners are told about every UP and DOWN, even ones consumed further on.
            mOnLastSelectionListener.onSelectionUp(position);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mOnLastSelectionListener != null) {
            mOnLastSelectionListener.onSelectionDown(position);
        }
        // In the first row, DOWN and UP are offered to the scroll listener; a true return consumes
        // the key.
        if (position < getNumColumns()) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && mOnScrollStateListener != null) {
                if(mOnScrollStateListener.onScrollDown(event)){
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && mOnScrollStateListener != null) {
                if (mOnScrollStateListener.onScrollUp(getSelectedItemPosition())){
                    return true;
                }
            }
        } else {
            // DOWN in the last row is consumed, so the selection stays where it is.
            if (isFocusBottom(keyCode)) {
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && mOnScrollStateListener != null) {
                if(mOnScrollStateListener.onScrollDown(event)){
                    return true;
                }
            }
        }
        // selectItem consumes LEFT or RIGHT only when it moved focus outside the grid or jumped
        // the selection; otherwise the base grid handles it.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (selectItem(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void setDrawShadow(boolean draw) {
        mDrawShadow = draw;
    }

    public void setLastSelectionListener(LastSelectionListener listener){
        mOnLastSelectionListener = listener;
    }

    public void setScrollStateListener(ScrollStateListener mOnScrollStateListener){
        this.mOnScrollStateListener = mOnScrollStateListener;
    }

    public static interface ScrollStateListener{
        public boolean onScrollUp(int position);
        public boolean onScrollDown(KeyEvent event);
    }
    
    public static interface LastSelectionListener {
        void onSelectionUp(int position);
        void onSelectionDown(int position);
    }
}
