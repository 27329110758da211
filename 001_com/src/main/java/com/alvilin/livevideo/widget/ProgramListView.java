package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alvilin.livevideo.program.ProgramItemsLayout;

/**
 * Moves selection through program rows with the D-pad. Left and right presses go to the selected
 * row when it is a ProgramItemsLayout. Down presses below a fixed offset keep the next row one
 * row-height from the top. It caches the row height, including the divider, from the first
 * selected view it sees.
 */
public class ProgramListView extends ListView {

    public ProgramListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgramListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramListView(Context context) {
        this(context, null);
    }
    int rowHeight = 0;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View view = getSelectedView();
        int position = getSelectedItemPosition();
        // The height is measured once, on the first key event that has a selected view. It stays
        // fixed after that, so rows are assumed to share one height.
        if(rowHeight <=0){
            if(view != null){
                rowHeight = view.getHeight()+getDividerHeight();
            }
        }
        
        boolean result = false;
        // Both the down and up actions of left and right keys are handed to the row, and the list
        // itself never handles them.
        if(view != null && view instanceof ProgramItemsLayout && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)){
            result = view.dispatchKeyEvent(event);
        }else{
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){
                    // Once the selected row's top is more than 100 px down, the list moves the
                    // selection and then places position + 1 one row-height below the top with no
                    // animation. It consumes the key here.
                    if(view != null && view.getTop() > 100){
                        super.dispatchKeyEvent(event);
                        smoothScrollToPositionFromTop(position+1, rowHeight, 0);
                        return true;
                    }
                }else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                    // Selection is moved up one row before the event also reaches the default
                    // handling.
                    setSelection(position - 1);
                }
            }
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
    
    /**
     * These overrides only delegate to ListView and add no behavior of their own.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
    
    @Override
    protected int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }
    
    @Override
    protected int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
    
    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }
    
    @Override
    public void computeScroll() {
        super.computeScroll();
    }
}
