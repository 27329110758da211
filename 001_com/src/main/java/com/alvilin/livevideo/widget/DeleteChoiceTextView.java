/*
 * A scaled text view that stops vertical D-pad keys from ever counting as unhandled above it.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.alvilin.ui.widget.ScaleTextView;

public class DeleteChoiceTextView extends ScaleTextView {
    public DeleteChoiceTextView(Context context){
        super(context, null, 0);
    }
    
    public DeleteChoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
    
    public DeleteChoiceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // UP of either action and DOWN on press still reach the view's own handling, but they
        // always report true. A DOWN release takes the normal path and may return false.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) 
                || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN 
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
           super.dispatchKeyEvent(event);
           return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
