/*
 * Keeps this list reporting that it has focus after it loses focus. onFocusChanged records every
 * gain or loss in focusLost, and hasFocus combines the framework's answer with that flag, so after
 * the first loss hasFocus stays true even while another view holds focus.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 重写hasFocus方法，失去焦点后仍然报告为有焦点
 */
public class CategoryListView extends ListView {

	boolean focusLost = false;
	//暂存焦点变化监听器
	OnFocusChangeListener focusChangeListener;
	
	public CategoryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CategoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		super.setOnFocusChangeListener(l);
		//暂存一下焦点变化监听器
		focusChangeListener = l;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// The flag is set before the superclass runs the change, so a focus listener called from
		// there already sees hasFocus report true on a loss.
		if(gainFocus){
			focusLost = false;
		}else {
			focusLost = true;
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	@Override
	public boolean hasFocus() {
		return super.hasFocus() || focusLost;
	}

}
