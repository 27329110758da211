/*
 * A focusable, clickable container that passes the Back key to a stored key listener and reports
 * its focus changes to every added listener. It registers itself as its own focus listener, so
 * calling setOnFocusChangeListener would replace that fan-out.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.base.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ItemLayout extends RelativeLayout implements View.OnFocusChangeListener{
    private static final String TAG = "ItemLayout";
    
    private OnKeyListener mOnKeyListener;
    private List<OnFocusChangeListener> mOnFocusChangeListeners = new ArrayList<>();
    
    public ItemLayout(Context context) {
        super(context);
        setClickable(true);
        setFocusable(true);
        // Skips drawing for the container itself; its children still draw.
        setWillNotDraw(true);

        setOnFocusChangeListener(this);
    }
    
    /**
     * 添加焦点监听
     */
    public void addOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener){
        mOnFocusChangeListeners.add(onFocusChangeListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Back key reaches the listener here. If it returns true the event stops;
        // otherwise normal dispatch continues.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && mOnKeyListener != null
                && mOnKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        mOnKeyListener = l;
        // Also passed to the superclass, so the standard View key path uses the same listener.
        super.setOnKeyListener(l);
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(CollectionUtil.isNotEmpty(mOnFocusChangeListeners)){
            for (OnFocusChangeListener onFocusChangeListener : mOnFocusChangeListeners) {
                // Skips null entries and drops the call when hasFocus no longer matches the
                // current focus.
                if(onFocusChangeListener != null && hasFocus == isFocused()){
                    onFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        }
    }

}
