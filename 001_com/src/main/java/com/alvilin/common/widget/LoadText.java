/*
 * Shows text with an animated loading ellipsis: a handler on the main looper appends one dot every
 * 400 ms up to three, then strips them and starts over. setText with animation enabled resets the
 * count and starts the ticks; hide stops them, and show restarts them if the last setText enabled
 * animation. The handler is created only in onFinishInflate, so the public methods need the view
 * to be inflated first.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.alvilin.ui.widget.ScaleTextView;

public class LoadText extends ScaleTextView {
    
    private static final String CHAR = ".";
    
    private static final int MAX_LENGTH = 3;
    
    private final int DELAYED = 400;
    
    private int mCurrentLength;
    
    private boolean isAnimation = true;
    
    public LoadText(Context context) {
        super(context);
    }
    
    public LoadText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LoadText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        init();
    }
    
    private void init() {
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Clearing pending ticks first keeps a single tick chain, even after repeated show
                // calls have queued extra messages.
                removeMessages(0);
                // When the view is not shown, the chain ends without rescheduling until show
                // starts it again.
                if (isShown()) {
                    update();
                    sendEmptyMessageDelayed(0, DELAYED);
                }
            }
        };
    }

    public void setText(String text, boolean animation) {
        super.setText(text);
        // The count restarts at zero because it records how many dots sit at the end of the new
        // text.
        mCurrentLength = 0;
        mHandler.removeMessages(0);
        if (animation) {
            mHandler.sendEmptyMessageDelayed(0, DELAYED);
        }
        isAnimation = animation;
    }
    
    public void hide() {
        mHandler.removeMessages(0);
        setVisibility(GONE);
    }
    
    public void show() {
        setVisibility(VISIBLE);
        if (isAnimation) {
            mHandler.sendEmptyMessageDelayed(0, DELAYED);
        }
    }

    private Handler mHandler;

    private void update() {
        CharSequence  text = getText();
        CharSequence temp;
        int length = text.length();
        // For "Load", three ticks give "Load.", "Load.." and "Load..."; the fourth tick cuts
        // length 7 by 3 back to "Load" and resets the count.
        if (mCurrentLength < MAX_LENGTH) {
            temp = text + CHAR;
            mCurrentLength++;
        } else {
            length -= MAX_LENGTH;
            temp = text.subSequence(0, length);
            mCurrentLength = 0;
        }
        super.setText(temp);
        // The parent is asked to lay out again because the text width changes with every tick.
        getParent().requestLayout();
    }
}
